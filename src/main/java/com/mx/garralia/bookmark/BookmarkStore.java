package com.mx.garralia.bookmark;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mx.garralia.preferences.PreferenceManager2;

/**
 * Reads and changes the bookmarks through the bookmark provider. A row is a bookmark (type 0) or
 * a folder (type 1) whose parent is the folder holding it (0 = the root).
 */
final class BookmarkStore {
	static final Uri CONTENT_URI = Uri.parse(BookmarkProvider.CONTENT_URI);
	static final String[] PROJECTION = new String[] { "_id", "parent", "title", "url", "type" };

	private static ContentResolver resolver() {
		return PreferenceManager2.getInstance().getContext().getContentResolver();
	}

	/** The rows of one folder in the given order (null: the provider's order). */
	static Cursor query(long parentId, String sortOrder) {
		return resolver().query(CONTENT_URI, PROJECTION, "parent=?",
				new String[] { "" + parentId }, sortOrder);
	}

	/** The bookmarks of every folder whose title or address holds the text. */
	static Cursor search(String text, String sortOrder) {
		String pattern = "%" + text + "%";
		return resolver().query(CONTENT_URI, PROJECTION, "type=0 AND (title LIKE ? OR url LIKE ?)",
				new String[] { pattern, pattern }, sortOrder);
	}

	/** The highest id in use, 0 when there is no bookmark. */
	static long getMaxId() {
		Cursor c = resolver().query(CONTENT_URI, new String[] { "MAX(_id)" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Counts a visit of the bookmark or folder (the "visits desc" order uses it). */
	static void recordAccess(long id) {
		Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
		Cursor c = resolver().query(uri, new String[] { "visits" }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("visits", c.getInt(0) + 1);
			resolver().update(uri, values, null, null);
		} finally {
			c.close();
		}
	}

	/** The folder's parent and title, or null when there is no such folder. */
	static ItemTag getFolder(long id) {
		Cursor c = resolver().query(ContentUris.withAppendedId(CONTENT_URI, id), PROJECTION, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ItemTag tag = new ItemTag();
			tag.id = id;
			tag.parentId = c.getLong(1);
			tag.title = c.getString(2);
			tag.isFolder = true;
			return tag;
		} finally {
			c.close();
		}
	}

	/** Deletes the row; a folder goes with everything in it. */
	static void delete(long id, boolean isFolder) {
		if (isFolder) {
			Cursor c = resolver().query(CONTENT_URI, PROJECTION, "parent=?", new String[] { "" + id }, null);
			try {
				while (c.moveToNext()) {
					delete(c.getLong(0), c.getInt(4) == 1);
				}
			} finally {
				c.close();
			}
		}
		resolver().delete(ContentUris.withAppendedId(CONTENT_URI, id), null, null);
	}

	/** Adds a bookmark (url set) or a folder (url null) to the folder; returns its id. */
	static long insert(long parentId, String title, String url) {
		ContentValues values = new ContentValues();
		values.put("parent", parentId);
		values.put("title", title);
		values.put("url", url);
		values.put("type", url == null ? 1 : 0);
		values.put("visits", 0);
		return ContentUris.parseId(resolver().insert(CONTENT_URI, values));
	}

	/** Changes the title, folder and (for a bookmark) address of the row. */
	static void update(long id, long parentId, String title, String url) {
		ContentValues values = new ContentValues();
		values.put("parent", parentId);
		values.put("title", title);
		if (url != null) {
			values.put("url", url);
		}
		resolver().update(ContentUris.withAppendedId(CONTENT_URI, id), values, null, null);
	}
}
