package com.mx.garralia.navigation.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mx.garralia.net.HttpClient;
import com.mx.garralia.widget.ReaderWidgetProvider;
import com.mx.core.TaskExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader's data work: it takes the channel list and the items of the subscribed sections from
 * the feed server into the reader tables, subscribes and unsubscribes, keeps the sections' order,
 * unread counts and previews, and tells the reader views and the home-screen widget when the data
 * changed. Network methods block; call them off the main thread.
 */
public final class ReaderManager {
	private static ReaderManager instance;

	private final Context context;
	private final List<MxReaderQuickdialClientView> grids = new ArrayList<MxReaderQuickdialClientView>();
	private final List<MxReaderChannelNewsClientView> newsViews = new ArrayList<MxReaderChannelNewsClientView>();

	/** Sets the offline download alarm the first time the reader is used. */
	public static synchronized ReaderManager getInstance(Context context) {
		if (instance == null) {
			instance = new ReaderManager(context.getApplicationContext());
			ReaderUtils.scheduleOfflineDownload(instance.context);
		}
		return instance;
	}

	private ReaderManager(Context context) {
		this.context = context;
	}

	synchronized void register(MxReaderQuickdialClientView grid) {
		grids.add(grid);
	}

	synchronized void register(MxReaderChannelNewsClientView newsView) {
		newsViews.add(newsView);
	}

	synchronized void unregister(MxReaderChannelNewsClientView newsView) {
		newsViews.remove(newsView);
	}

	/** The reader data changed: the grids reload their tiles, the news views their channels, the widget its news. */
	public void refresh() {
		synchronized (this) {
			for (MxReaderQuickdialClientView grid : grids) {
				grid.loadSections();
			}
			for (MxReaderChannelNewsClientView newsView : newsViews) {
				newsView.handler.sendEmptyMessage(4);
			}
		}
		ReaderWidgetProvider.updateAll(context);
	}

	/** Stores the sections' new order (the list's order) and refreshes. */
	void updateSections(List<ReaderSection> sections) {
		for (int i = 0; i < sections.size(); i++) {
			ReaderDao.updateSectionPosition(sections.get(i).sectionId, i + 1);
		}
		refresh();
	}

	/** Subscribes the section (its tile goes last) and fetches its items in the background. */
	void subscribe(final String sectionId) {
		ReaderDao.activateSection(sectionId);
		refresh();
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (fetchItems(sectionId, "new", true) > 0) {
					refresh();
				}
			}
		});
	}

	/** Unsubscribes the section and drops its items. */
	void unsubscribe(String sectionId) {
		ReaderDao.resetSection(sectionId);
		refresh();
	}

	/**
	 * Takes the channel list of the reader's language from the server: new sections come in
	 * unsubscribed, known ones get the server's title, description, icon and order. Returns how
	 * many sections the server listed, or -1 when it could not be had.
	 */
	int fetchSections() {
		String url = ReaderConfig.sectionsUrlTemplate.replace("%domain%", ReaderConfig.getDomain())
				.replace("%lang%", ReaderConfig.getLanguage());
		String body = fetch(url);
		if (body == null) {
			return -1;
		}
		try {
			JSONArray list = new JSONArray(body);
			for (int i = 0; i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				ReaderSection section = new ReaderSection();
				section.sectionId = json.getString("section_id");
				section.title = json.getString("title");
				section.description = json.optString("description");
				section.iconUrl = json.optString("icon_url");
				section.parentId = json.getString("parent_id");
				section.language = ReaderConfig.getLanguage();
				section.sortId = json.optInt("sort_id");
				if (ReaderDao.hasSection(section.sectionId, section.language)) {
					ReaderDao.updateSectionInfo(section);
				} else {
					ReaderDao.insertSection(section);
				}
			}
			return list.length();
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Fetches a page of the section's items newer ("new") or older ("old") than those stored and
	 * stores the ones not yet there, as summaries (info type "1") or with their full content ("2").
	 * Returns how many were new, or -1 when the server could not be reached. The reader's own
	 * sections have nothing on the server.
	 */
	public int fetchItems(String sectionId, String order, boolean summary) {
		if (ReaderUtils.isSystemSection(sectionId)) {
			return 0;
		}
		int fromId = storedItemId(sectionId, !"old".equals(order));
		String url = ReaderUtils.buildArticleUrl(ReaderConfig.articleUrlTemplate, sectionId,
				ReaderConfig.getItemLimit(), fromId, summary ? "1" : "0", order);
		String body = fetch(url);
		if (body == null) {
			return -1;
		}
		int added = 0;
		try {
			JSONArray list = new JSONArray(body);
			for (int i = 0; i < list.length(); i++) {
				ReaderItem item = new ReaderItem(list.getJSONObject(i), sectionId, summary ? "1" : "2");
				// a partly filled item (a key missing) is left out
				if (item.json != null && !ReaderDao.hasItem(item.id, sectionId)) {
					item.itemId = item.id;
					item.itemUpdated = item.updatedMillis;
					item.brief = item.summary;
					item.iconUrl = item.icon;
					ReaderDao.insertItem(item);
					added++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		if (added > 0) {
			updateCounts(sectionId);
			updatePreview(sectionId);
		}
		return added;
	}

	/**
	 * Fetches the full content of a summary item and stores it in the item's row; returns the full
	 * item, or null when it could not be had.
	 */
	ReaderItem fetchDetail(ReaderItem item) {
		ReaderItem full = fetchItem(ReaderUtils.buildDetailUrl(item.sectionId, item.itemId, "reader"));
		if (full != null) {
			ContentValues cv = new ContentValues();
			cv.put("info", full.info);
			cv.put("info_type", "2");
			ReaderDao.updateItem(item.itemId, item.sectionId, cv);
		}
		return full;
	}

	/** The item (with its content) at the URL, or null when it could not be had. */
	ReaderItem fetchItem(String url) {
		String body = fetch(url);
		if (body == null) {
			return null;
		}
		try {
			ReaderItem item = new ReaderItem(body, "2");
			item.itemId = item.id;
			item.itemUpdated = item.updatedMillis;
			return item.json == null ? null : item;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Stores the number of the section's unread items. */
	void updateCounts(String sectionId) {
		Cursor c = ReaderConfig.getDatabase().rawQuery(
				"select count(*) from reader_item where section_id=? and has_read=0", new String[] { sectionId });
		int unread = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		ReaderUtils.updateUnreadCount(sectionId, unread);
	}

	/** The section's tile shows its first item: its title, and its picture when it has one. */
	private void updatePreview(String sectionId) {
		Cursor c = ReaderDao.queryItems(sectionId);
		if (c.moveToFirst()) {
			String title = c.getString(c.getColumnIndex("title"));
			String iconUrl = c.getString(c.getColumnIndex("icon_url"));
			byte[] image = null;
			if (iconUrl != null && iconUrl.length() > 0) {
				try {
					image = new HttpClient().fetchBytes(iconUrl, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			ReaderDao.updateSectionImage(sectionId, image, title, -1);
		}
		c.close();
	}

	/**
	 * The offline download: the newest items of every subscribed section, with their full content.
	 * Returns how many items came in.
	 */
	public int downloadSubscribed() {
		int total = 0;
		for (ReaderSection section : ReaderDao.getActiveSections()) {
			int added = fetchItems(section.sectionId, "new", false);
			if (added > 0) {
				total += added;
			}
		}
		refresh();
		return total;
	}

	/** The newest (or oldest) stored item id of the section; 0 when it has none. */
	private static int storedItemId(String sectionId, boolean newest) {
		Cursor c = ReaderDao.queryItemsNewestFirst(sectionId);
		int id = 0;
		if (newest ? c.moveToFirst() : c.moveToLast()) {
			id = c.getInt(c.getColumnIndex("item_id"));
		}
		c.close();
		return id;
	}

	private static String fetch(String url) {
		try {
			return new HttpClient().getContent(url, 1);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
