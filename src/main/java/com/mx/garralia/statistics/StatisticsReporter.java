package com.mx.garralia.statistics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.DatabaseManager;
import com.mx.core.CoreHelper;

/**
 * Records named events into StatisticsManager's store: a named event counts in the web count table
 * under type 0, a promotion event counts in promotion_stats, and a push event is kept as one event
 * line with its fields joined by commas.
 */
public final class StatisticsReporter {
	static final int NAMED_EVENT = 0;
	static final int PUSH_EVENT = 7;

	private static StatisticsReporter instance;

	public static synchronized StatisticsReporter getInstance() {
		if (instance == null) {
			instance = new StatisticsReporter();
		}
		return instance;
	}

	public void record(String name) {
		StatisticsManager.getInstance().recordWebCount(NAMED_EVENT, name);
	}

	/** Counts one event of the given type ("rcv", "ntf") for a promotion. */
	public void reportEvent(final String type, final String promotionId) {
		CoreHelper.runTask(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = DatabaseManager.getInstance().getDatabase("mxcommon.db");
				String[] args = new String[] { type, promotionId };
				Cursor c = db.query("promotion_stats", new String[] { "eventcount" }, "eventtype=? and promotion_id=?",
						args, null, null, null);
				int count = c.moveToFirst() ? c.getInt(0) : 0;
				c.close();
				ContentValues values = new ContentValues();
				values.put("eventcount", count + 1);
				values.put("timestamp", System.currentTimeMillis());
				if (count > 0) {
					db.update("promotion_stats", values, "eventtype=? and promotion_id=?", args);
				} else {
					values.put("eventtype", type);
					values.put("promotion_id", promotionId);
					db.insert("promotion_stats", null, values);
				}
			}
		});
	}

	public void reportPushEvent(String msgId, String id, String action, boolean active, String source,
			String reason, int extra) {
		StatisticsManager.getInstance().recordEvent(PUSH_EVENT,
				msgId + "," + id + "," + action + "," + active + "," + source + "," + reason + "," + extra);
	}
}
