package com.mx.garralia.skin.skincenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.DatabaseManager;

/** The skins table, in the app's main database. */
final class SkinDatabase {
	static final String TABLE = "skins";

	private SkinDatabase() {
	}

	/** The main database, with the skins table made if it is not there yet. */
	static SQLiteDatabase open() {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " path TEXT, thumbnail TEXT, package_name TEXT, download_url TEXT, kind INTEGER,"
				+ " isSelected INTEGER, status INTEGER)");
		return db;
	}

	/** All skins, oldest first. */
	static Cursor query() {
		return open().query(TABLE, null, null, null, null, null, "_id");
	}

	static int update(String where, String[] whereArgs, ContentValues values) {
		return open().update(TABLE, values, where, whereArgs);
	}

	static long insert(String name, String path, String thumbnail, String packageName, String downloadUrl,
			int kind, boolean selected, int status) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		values.put("thumbnail", thumbnail);
		values.put("package_name", packageName);
		values.put("download_url", downloadUrl);
		values.put("kind", kind);
		values.put("isSelected", selected);
		values.put("status", status);
		return open().insert(TABLE, null, values);
	}

	static int delete(long id) {
		return open().delete(TABLE, "_id=?", new String[] { String.valueOf(id) });
	}
}
