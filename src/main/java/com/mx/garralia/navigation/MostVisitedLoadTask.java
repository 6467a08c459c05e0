package com.mx.garralia.navigation;

import android.database.Cursor;

import com.mx.garralia.history.HistoryDao;

/**
 * Reads the most visited pages off the UI thread and hands the cursor to the list (message 123).
 */
final class MostVisitedLoadTask implements Runnable {
	final QuickDialMostVisitedFragment fragment;

	MostVisitedLoadTask(QuickDialMostVisitedFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		Cursor cursor = HistoryDao.queryMostVisited();
		// runs the query here rather than on the UI thread
		cursor.getCount();
		fragment.handler.obtainMessage(123, cursor).sendToTarget();
	}
}
