/*
 * Builds the quick-dial list for MxHomeView and passes it back through homeView.handler as message
 * 105, where HomeViewHandler installs it.
 */
package com.mx.garralia.navigation;

import android.os.Message;

import com.mx.util.DebugLog;

import java.util.ArrayList;

final class LoadDataRunnable implements Runnable {
	final MxHomeView homeView;

	LoadDataRunnable(MxHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void run() {
		homeView.getContext();
		// The database is prepared before the query, which reads from it.
		NavigationHelper.prepareDatabase();
		ArrayList carouseLists = MxHomeView.queryQuickDialData(homeView);
		ArrayList<QuickDialItemData> carouseList = null;
		if (carouseLists != null) {
			carouseList = MxHomeView.loadCarouselData(carouseLists);
		}
		DebugLog.debug();
		Message message = homeView.handler.obtainMessage();
		message.what = 105;
		// The message is sent even when the query returned null. In that case obj is null, and the
		// handler keeps the current list but still refreshes the adapter.
		message.obj = carouseList;
		homeView.handler.sendMessage(message);
	}
}
