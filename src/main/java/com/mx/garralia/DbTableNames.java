package com.mx.garralia;

/**
 * Column lists (query projections) of the tables that DatabaseManager creates. Some readers take
 * columns by index (ReaderAdapter.iconPathColumn is the index of "icon_path" in
 * readerItemColumns), so the order here matches the order of the CREATE TABLE statements.
 */
public final class DbTableNames {
	public static String[] HISTORY_COLUMNS = new String[] { "_id", "title", "url", "last_visit",
			"visits", "status", "favicon", "add_to_qa" };

	public static String[] BOOKMARK_COLUMNS = new String[] { "_id", "parent", "title", "url", "src",
			"visits", "type", "last_modify", "position", "level", "most_favorite", "fast_group",
			"favicon" };

	public static String[] quickDialColumns = new String[] { "_id", "quickdial_id", "title", "url",
			"source", "position", "deletable", "deleted", "screen", "language", "flag",
			"user_modified", "icon_url", "icon" };

	public static String[] readerColumns = new String[] { "_id", "title", "section_id",
			"description", "icon_url", "icon", "status", "parent_id", "position", "language",
			"sort_id", "show_title", "show_img", "unread_count" };

	// "icon_path" is at index 11
	public static String[] readerItemColumns = new String[] { "_id", "item_id", "section_id",
			"title", "info", "brief", "creator", "item_updated", "from_uri", "info_type",
			"icon_url", "icon_path", "has_read", "old_section_id", "top_news" };

	public static String[] uiColumns = new String[] { "buttontype", "buttonname", "tapcount",
			"timestamp" };

	public static String[] ueColumns = new String[] { "eventtype", "eventcontent", "timestamp" };

	public static String[] webCountColumns = new String[] { "eventtype", "eventcontent",
			"eventcount", "timestamp" };

	public static String[] webSortColumns = new String[] { "eventtype", "eventsort",
			"eventcontent", "eventcount", "timestamp" };

	public static String[] positionColumns = new String[] { "eventtype", "eventcontent",
			"position", "eventcount", "timestamp" };

	public static String[] promotionColumns = new String[] { "eventtype", "promotion_id",
			"eventcount", "timestamp" };
}
