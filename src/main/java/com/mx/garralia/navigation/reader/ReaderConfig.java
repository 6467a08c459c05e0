package com.mx.garralia.navigation.reader;

import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.preferences.PreferenceManager2;

/**
 * The reader's settings: its database, the language and server domain of its channels, the feed
 * server's addresses, its own sections and how it downloads for offline reading.
 */
public final class ReaderConfig {
	/** The channels (categories and their sections) of a language. */
	public static String sectionsUrlTemplate = "http://reader.%domain%.example/sections?lang=%lang%";
	/**
	 * A page of a section's items, newest first: %length% items newer ("new") or older ("old") than
	 * item %id%; with %summary% "1" each item carries only its opening.
	 */
	public static String articleUrlTemplate = "http://reader.%domain%.example/items?section=%section_id%&length=%length%&id=%id%&order=%order%&summary=%summary%&device=%device_id%&version=%version%";
	/** One item with its full content. */
	public static String detailUrlTemplate = "http://reader.%domain%.example/detail?id=%id%&section=%section_id%&device=%device_id%&from=%from%";
	/** The reader's own sections besides reader_bookmark, which ReaderUtils.isSystemSection always counts. */
	public static String[] systemSectionIds = new String[0];

	/** Offline download on any network; ONLY_WIFI downloads on Wi-Fi alone. */
	public static final int ANY_NETWORK = 0;
	public static final int ONLY_WIFI = 1;

	public static SQLiteDatabase getDatabase() {
		return DatabaseManager.getInstance().getDatabase();
	}

	/** The language of the channels shown. */
	public static String getLanguage() {
		return AppEnvironment.isChineseLocale() ? "zh" : "en";
	}

	/** The feed server's domain for that language. */
	public static String getDomain() {
		return AppEnvironment.isChineseLocale() ? "cn" : "com";
	}

	public static int getAutoUpdateStrategy() {
		return PreferenceManager2.getInstance().getInt("reader_auto_update_strategy", ANY_NETWORK);
	}

	/** The time between two offline downloads, in ms (pref in hours, 2 by default). */
	public static long getUpdateInterval() {
		return PreferenceManager2.getInstance().getInt("reader_update_interval", 2) * 3600000L;
	}

	/** How many items a page of a section holds. */
	public static int getItemLimit() {
		return 20;
	}
}
