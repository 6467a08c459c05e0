package com.mx.garralia.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The download list: content://com.mx.garralia.kochavb.downloadprovider/download[/id], and resetdb,
 * which deletes every row. Rows use the old platform download columns plus control (0 run, 1 pause),
 * supportrange, last_second_total_bytes (speed) and type. A change of status or control lets
 * DownloadWorker start, pause or stop downloads; deleting a row cancels it and removes its partial file.
 */
public final class DownloadProvider extends ContentProvider {
	static final String AUTHORITY = "com.mx.garralia.kochavb.downloadprovider";
	private static final String TABLE = "downloads";
	private static final int DOWNLOADS = 1;
	private static final int DOWNLOAD_ID = 2;
	private static final int RESET_DB = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "download", DOWNLOADS);
		MATCHER.addURI(AUTHORITY, "download/#", DOWNLOAD_ID);
		MATCHER.addURI(AUTHORITY, "resetdb", RESET_DB);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,"
						+ " referer TEXT, useragent TEXT, cookiedata TEXT, notificationpackage TEXT,"
						+ " notificationclass TEXT, hint TEXT, description TEXT, _data TEXT, title TEXT,"
						+ " mimetype TEXT, type TEXT, visibility INTEGER DEFAULT 0, status INTEGER DEFAULT 190,"
						+ " control INTEGER DEFAULT 0, supportrange INTEGER DEFAULT 0,"
						+ " total_bytes INTEGER DEFAULT 0, current_bytes INTEGER DEFAULT 0,"
						+ " last_second_total_bytes INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The selection limited to the row of a download/<id> address. */
	private static String where(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		if (match == DOWNLOAD_ID) {
			String byId = "_id=" + ContentUris.parseId(uri);
			return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
		}
		if (match == DOWNLOADS || match == RESET_DB) {
			return selection;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), DownloadContract.CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == DOWNLOAD_ID ? "vnd.android.cursor.item/download"
				: "vnd.android.cursor.dir/download";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		if (id < 0) {
			return null;
		}
		changed(true);
		return ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
		if (count > 0) {
			changed(values.containsKey("status") || values.containsKey("control"));
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String where = where(uri, selection);
		SQLiteDatabase db = helper.getWritableDatabase();
		// A cancelled or unfinished download leaves no partial file behind.
		Cursor c = db.query(TABLE, new String[] { "_data" }, where, selectionArgs, null, null, null);
		while (c.moveToNext()) {
			if (c.getString(0) != null) {
				DownloadWorker.partFile(c.getString(0)).delete();
			}
		}
		c.close();
		int count = db.delete(TABLE, where, selectionArgs);
		if (count > 0) {
			changed(true);
		}
		return count;
	}

	private void changed(boolean controlChanged) {
		Context context = getContext();
		context.getContentResolver().notifyChange(DownloadContract.CONTENT_URI, null);
		if (controlChanged) {
			DownloadWorker.onChange(context);
		}
	}
}
