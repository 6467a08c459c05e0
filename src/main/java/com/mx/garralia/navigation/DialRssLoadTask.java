/*
 * Replaces the local quick-dial data with a JSON array and merges a JSON array of reader sections
 * into the reader table, then tells listeners that both sets changed. DialRssSync.loadDefaultData
 * posts it as a Runnable, and it takes the activity from that shared sync object for the reader
 * refresh. Both dial tables are emptied before the dial JSON is parsed. The dial phase and the rss
 * phase each end with a change notification whether or not their parse succeeded.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.navigation.reader.ReaderConfig;
import com.mx.garralia.navigation.reader.ReaderDao;
import com.mx.garralia.navigation.reader.ReaderManager;
import com.mx.garralia.navigation.reader.ReaderSection;
import com.mx.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//加载speeddial与rss到数据库
final class DialRssLoadTask implements Runnable {
	/**
	 * Both strings must be non-null because run calls length() on them; loadDefaultData only
	 * builds this task when both are non-empty.
	 */
	final String quickDialContent;
	final String rssContent;
	final DialRssSync sync;

	DialRssLoadTask(DialRssSync dialRssSync, String quickDial, String rss) {
		sync = dialRssSync;
		quickDialContent = quickDial;
		rssContent = rss;
	}

	@Override
	public final void run() {

		// 清空数据for dial
		DialRssSync dialRssSync = sync;
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		StringBuilder strBuilder = new StringBuilder();
		StringBuilder sqlBuilder = strBuilder;
		// Both tables are cleared first, so an empty dial string or a JSON error below leaves the
		// dial tables empty rather than keeping the old rows.
		sqlBuilder.append("delete from mxquickdial");
		String strQuickdial = sqlBuilder.toString();
		db.execSQL(strQuickdial);
		strBuilder.delete(0, strQuickdial.length());
		strBuilder.append("delete from mxquickdial_carousel");
		db.execSQL(strBuilder.toString());
		DebugLog.debug();

		dialRssSync = sync;
		String dialJson = quickDialContent;
		// The try wraps the whole loop, so a missing key or a wrong type in any item stops the
		// remaining items, while items already inserted stay.
		if (dialJson.length() > 0)
			try {
				JSONArray dialArray = new JSONArray(dialJson);
				int count = dialArray.length();
				for (int i = 0; i < count; i++) {
					JSONObject jsonObject = dialArray.getJSONObject(i);
					if (null != jsonObject) {
						int id = jsonObject.getInt("quickdial_id");
						String title = jsonObject.getString("title");
						String url = jsonObject.getString("url");
						int position = jsonObject.getInt("position");
						int iSource = jsonObject.getInt("source");
						// Source 2 items go through addDial with id -1 and use only the title, url
						// and position from the JSON; every other source is inserted with all of
						// its stored fields through insertDial.
						if (iSource == 2) {
							NavigationHelper.addDial(-1, title, url, null, null, 2, position, true, false, "normal", null, 0,
									false);
						}
						else {
							QuickDialItemData quickDialItemData = new QuickDialItemData();
							quickDialItemData.id = id;
							quickDialItemData.title = title;
							quickDialItemData.position = position;
							quickDialItemData.source = iSource;
							quickDialItemData.url = jsonObject.getString("url");
							quickDialItemData.deletable = jsonObject.getInt("deletable") == 1;
							quickDialItemData.deleted = jsonObject.getInt("deleted") == 1;
							quickDialItemData.screen = jsonObject.getString("screen");
							quickDialItemData.language = jsonObject.getString("language");
							quickDialItemData.flag = jsonObject.getInt("flag");
							quickDialItemData.userModified = jsonObject.getInt("user_modified") == 1;
							quickDialItemData.iconUrl = jsonObject.getString("icon_url");
							NavigationHelper.insertDial(quickDialItemData);

							StringBuilder sb = new StringBuilder();
							sb.append("insert dial item =").append(quickDialItemData.title).append(", position = ")
									.append(quickDialItemData.position);
							DebugLog.debug();
						}
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		// Fires even when the dial string was empty or failed to parse, so views reload from
		// whatever the tables now hold.
		NavigationHelper.notifyChanged("qd");

		dialRssSync = sync;
		String rssJson = rssContent;
		StringBuilder rssLog = new StringBuilder();
		rssLog.append("jaStr =").append(rssJson);
		DebugLog.debug();
		if (rssJson.length() > 0)
			try {
				JSONArray rssArray = new JSONArray(rssJson);
				int rssCount = rssArray.length();
				for (int index = 0; index < rssCount; index++) {
					JSONObject rssObject = rssArray.getJSONObject(index);
					if (null != rssObject) {
						ReaderSection section = new ReaderSection();
						section.title = rssObject.getString("title");
						section.sectionId = rssObject.getString("section_id");
						section.showTitle = rssObject.getString("show_title");
						section.iconUrl = rssObject.getString("icon_url");
						section.parentId = rssObject.getString("parent_id");
						section.language = rssObject.getString("language");
						section.sortId = rssObject.getInt("sort_id");
						section.status = rssObject.getInt("status");
						section.position = rssObject.getInt("position");

						// A section counts as a default one only when its id is exactly 8
						// characters and starts with "default", e.g. "default3"; "default12" takes
						// the insert-or-update path instead. Default sections are only updated,
						// never inserted.
						if (section.sectionId.length() == 8 && (section.sectionId.substring(0, 7)).equals("default")) {
							ReaderDao.updateSectionStatus(section.sectionId, section.status);
							ContentValues values = new ContentValues();
							values.put("status", section.status);
							values.put("position", section.position);
							ReaderConfig.getDatabase().update("reader", values, "section_id=?",
									new String[] { section.sectionId });

							StringBuilder sb = new StringBuilder();
							sb.append("update default item =").append(section.toString());
							DebugLog.debug();

						}
						else {
							// The row is looked up first so that an existing section gets only its
							// status and position changed and keeps its other columns, while an
							// unknown section is inserted whole.
							Cursor cursor = ReaderConfig.getDatabase().rawQuery("select * from reader where section_id=?",
									new String[] { section.sectionId });
							if (cursor != null && cursor.moveToNext()) {
								ReaderDao.updateSectionStatusAndPosition(section.sectionId, section.status, section.position);
							}
							else {
								ReaderDao.insertSection(section);
							}

							if (cursor != null) {
								cursor.close();
							}
						}

						StringBuilder sb = new StringBuilder();
						sb.append("insertOrUpdateRSSData jaStr = ").append(section.toString());
						DebugLog.debug();
					}
				}

				// Reached only when every section was processed without a JSONException.
				ReaderManager readerManager = ReaderManager.getInstance(dialRssSync.activity);
				readerManager.refresh();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		NavigationHelper.notifyChanged("rss");
		NavigationTracker.getInstance().reload();

	}
}
