package com.mx.garralia.history;

import android.database.Cursor;

import com.mx.util.DateUtils;

import java.util.ArrayList;

/** One row of the history table: a page and its visits on one day. */
final class HistoryItem {
	int id;
	String title;
	String url;
	long lastVisit;
	int visits;
	/** 1 while a tab shows the page. */
	int status;
	byte[] favicon;

	boolean isNotClosed() {
		return status == 1;
	}

	/** The day of the last visit (its midnight): items of one day share it. */
	long getGroupKey() {
		return DateUtils.startOfDay(lastVisit);
	}

	/** The rows of a history cursor (HistoryDao's columns), which it closes. */
	static ArrayList<HistoryItem> readAll(Cursor cur) {
		ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
		try {
			while (cur.moveToNext()) {
				HistoryItem item = new HistoryItem();
				item.id = cur.getInt(cur.getColumnIndex("_id"));
				item.title = cur.getString(cur.getColumnIndex("title"));
				item.url = cur.getString(cur.getColumnIndex("url"));
				item.lastVisit = cur.getLong(cur.getColumnIndex("last_visit"));
				item.visits = cur.getInt(cur.getColumnIndex("visits"));
				item.status = cur.getInt(cur.getColumnIndex("status"));
				item.favicon = cur.getBlob(cur.getColumnIndex("favicon"));
				items.add(item);
			}
		} finally {
			cur.close();
		}
		return items;
	}
}
