package com.mx.garralia.bookmark;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.preferences.PreferenceManager2;

/**
 * The bookmarks: content://com.mx.garralia.kochavb.browserprovider/bookmark[/id], over the
 * "bookmark" table of DatabaseManager's database. Every change stamps last_modify (unless given)
 * and sets the "sync" setting, which tells the bookmark sync that local bookmarks changed.
 */
public final class BookmarkProvider extends ContentProvider {
	public static final String AUTHORITY = "com.mx.garralia.kochavb.browserprovider";
	public static final String CONTENT_URI = "content://" + AUTHORITY + "/bookmark";
	private static final String TABLE = "bookmark";
	private static final int BOOKMARKS = 1;
	private static final int BOOKMARK_ID = 2;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "bookmark", BOOKMARKS);
		MATCHER.addURI(AUTHORITY, "bookmark/#", BOOKMARK_ID);
	}

	@Override
	public boolean onCreate() {
		// Providers start before the app does; the database needs the settings' context.
		if (PreferenceManager2.getInstance().getContext() == null) {
			PreferenceManager2.getInstance().init(getContext());
		}
		return true;
	}

	private static SQLiteDatabase db() {
		return DatabaseManager.getInstance().getDatabase();
	}

	/** The selection limited to the row of a bookmark/<id> address. */
	private static String where(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		if (match == BOOKMARK_ID) {
			String byId = "_id=" + ContentUris.parseId(uri);
			return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
		}
		if (match == BOOKMARKS) {
			return selection;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private void changed(Uri uri) {
		PreferenceManager2.getInstance().putBoolean("sync", true);
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = db().query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), Uri.parse(CONTENT_URI));
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == BOOKMARK_ID ? "vnd.android.cursor.item/vnd.mx.bookmark"
				: "vnd.android.cursor.dir/vnd.mx.bookmark";
	}

	private static long insertRow(ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey("last_modify")) {
			row.put("last_modify", System.currentTimeMillis());
		}
		if (!row.containsKey("parent")) {
			row.put("parent", 0);
		}
		return db().insert(TABLE, null, row);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		long id = insertRow(values);
		if (id < 0) {
			return null;
		}
		changed(uri);
		return ContentUris.withAppendedId(Uri.parse(CONTENT_URI), id);
	}

	/** Inserts all rows in one transaction (the sync brings whole trees, with their own _id). */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		where(uri, null);
		SQLiteDatabase db = db();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				if (insertRow(v) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		changed(uri);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues row = new ContentValues(values);
		// a counted visit is no change of the bookmark
		if (!row.containsKey("last_modify") && !(row.size() == 1 && row.containsKey("visits"))) {
			row.put("last_modify", System.currentTimeMillis());
		}
		int count = db().update(TABLE, row, where(uri, selection), selectionArgs);
		if (count > 0) {
			changed(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db().delete(TABLE, where(uri, selection), selectionArgs);
		if (count > 0) {
			changed(uri);
		}
		return count;
	}
}
