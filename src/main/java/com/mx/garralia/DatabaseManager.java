package com.mx.garralia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.preferences.PreferenceManager2;

import java.util.HashMap;

/**
 * The app's SQLite databases, each opened once and kept open: the main browser database (history,
 * bookmarks, quick dial, reader) and "mxcommon.db", which holds the usage statistics.
 */
public final class DatabaseManager {
	private static final String MAIN_DB = "mxbrowser.db";
	private static final String COMMON_DB = "mxcommon.db";

	private static final String[] MAIN_TABLES = new String[] {
			"CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
					+ " url TEXT, last_visit INTEGER, visits INTEGER, status INTEGER, favicon BLOB,"
					+ " add_to_qa INTEGER)",
			"CREATE TABLE IF NOT EXISTS bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent INTEGER,"
					+ " title TEXT, url TEXT, src INTEGER, visits INTEGER, type INTEGER, last_modify INTEGER,"
					+ " position INTEGER, level INTEGER, most_favorite INTEGER, fast_group INTEGER,"
					+ " favicon BLOB)",
			"CREATE TABLE IF NOT EXISTS mxquickdial (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " quickdial_id INTEGER, title TEXT, url TEXT, source INTEGER, position INTEGER,"
					+ " deletable INTEGER, deleted INTEGER, screen TEXT, language TEXT, flag INTEGER,"
					+ " user_modified INTEGER, icon_url TEXT, icon BLOB)",
			"CREATE TABLE IF NOT EXISTS mxquickdial_carousel (qd_id INTEGER, carouse_title TEXT,"
					+ " carouse_url TEXT, carousel_icon_url TEXT, carousel_icon BLOB, carousel_screen TEXT,"
					+ " carousel_pos INTEGER)",
			"CREATE TABLE IF NOT EXISTS reader (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
					+ " section_id TEXT, description TEXT, icon_url TEXT, icon BLOB, status INTEGER,"
					+ " parent_id TEXT, position INTEGER, language TEXT, sort_id INTEGER, show_title TEXT,"
					+ " show_img BLOB, unread_count INTEGER)",
			"CREATE TABLE IF NOT EXISTS reader_item (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " item_id INTEGER, section_id TEXT, title TEXT, info TEXT, brief TEXT, creator TEXT,"
					+ " item_updated INTEGER, from_uri TEXT, info_type TEXT, icon_url TEXT, icon_path TEXT,"
					+ " has_read INTEGER, old_section_id TEXT, top_news INTEGER)" };

	private static final String[] COMMON_TABLES = new String[] {
			"CREATE TABLE IF NOT EXISTS statisticsui (buttontype INTEGER, buttonname INTEGER,"
					+ " tapcount INTEGER, timestamp INTEGER)",
			"CREATE TABLE IF NOT EXISTS statisticsue (eventtype INTEGER, eventcontent TEXT,"
					+ " timestamp INTEGER)",
			"CREATE TABLE IF NOT EXISTS statisticswebcount (eventtype INTEGER, eventcontent TEXT,"
					+ " eventcount INTEGER, timestamp INTEGER)",
			"CREATE TABLE IF NOT EXISTS statisticswebsort (eventtype INTEGER, eventsort TEXT,"
					+ " eventcontent TEXT, eventcount INTEGER, timestamp INTEGER)",
			"CREATE TABLE IF NOT EXISTS statisticsposition1 (eventtype INTEGER, eventcontent TEXT,"
					+ " position INTEGER, eventcount INTEGER, timestamp INTEGER)",
			"CREATE TABLE IF NOT EXISTS promotion_stats (eventtype TEXT, promotion_id TEXT,"
					+ " eventcount INTEGER, timestamp INTEGER)" };

	private static DatabaseManager instance;

	private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return getDatabase(MAIN_DB);
	}

	/**
	 * Opens the named database on first use and creates its tables; later calls return the same
	 * open database.
	 */
	public synchronized SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		if (db == null) {
			Context context = PreferenceManager2.getInstance().getContext();
			db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
			for (String sql : COMMON_DB.equals(name) ? COMMON_TABLES : MAIN_TABLES) {
				db.execSQL(sql);
			}
			databases.put(name, db);
		}
		return db;
	}

	/**
	 * Port of the local (LAN) server that other devices of the account can reach; below 0 means
	 * none is running, and this app runs none.
	 */
	public int getPort() {
		return -1;
	}
}
