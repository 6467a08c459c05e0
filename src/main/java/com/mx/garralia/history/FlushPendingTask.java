package com.mx.garralia.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.navigation.NavigationHelper;

/**
 * After the quick dial changed: sets each history page's add_to_qa mark (1 in the quick dial,
 * 0 not) where it no longer matches the quick dial.
 */
final class FlushPendingTask implements Runnable {

	@Override
	public void run() {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		Cursor cur = db.rawQuery("SELECT DISTINCT url, add_to_qa FROM history", null);
		try {
			while (cur.moveToNext()) {
				String url = cur.getString(0);
				int flag = url != null && NavigationHelper.isInQuickDial(url) ? 1 : 0;
				if (url != null && (cur.isNull(1) || cur.getInt(1) != flag)) {
					HistoryDao.updateQuickDialFlag(url, flag);
				}
			}
		} finally {
			cur.close();
		}
	}
}
