/*
 * Runs MxHomeView's reload, refresh and focus requests on the handler's thread, keyed by
 * message.what. Message 105 carries the list built by LoadDataRunnable and swaps it into
 * homeView.carousels.
 */
package com.mx.garralia.navigation;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class HomeViewHandler extends Handler {
	final MxHomeView homeView;

	HomeViewHandler(MxHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 102: {
			// Drops queued copies of this message, so several requests that pile up cause a single
			// reload.
			removeMessages(102);
			NavigationTracker.getInstance().register(homeView.getContext(),
					homeView.getClass().getName(), homeView);
			MxHomeView.clearCacheAndReload(homeView);
			return;
		}
		case 103: {
			removeMessages(103);
			homeView.reloadData();
			homeView.initGrid();
			NavigationTracker.getInstance().register(homeView.getContext(),
					homeView.getClass().getName(), homeView);
			return;
		}
		case 104: // focus
			homeView.requestFocus();
			homeView.requestFocusFromTouch();
			return;
		case 105:
			// The old list is cleared before the reference is replaced. If obj is null, the
			// current list stays as it is, but the adapter is still notified.
			if (message.obj != null) {
				ArrayList<QuickDialItemData> data = (ArrayList<QuickDialItemData>) message.obj;
				homeView.carousels.clear();
				if (data != null) {
					homeView.carousels = data;
				}
			}
			if (homeView.adapter != null) {
				homeView.adapter.notifyDataSetChanged();
			}
			return;
		case 101:
			removeMessages(101);
			MxHomeView.clearCacheAndReload(homeView);
			return;
		case 106:
			if (null != homeView.adapter && homeView.hasData()) {
				homeView.adapter.refreshDragState();
			}
			return;
		case 8388626:
			// Reloads only when arg1 is 1; any other value is ignored.
			if (message.arg1 != 0 && message.arg1 == 1) {
				MxHomeView.clearCacheAndReload(homeView);
			}
			return;
		}
	}
}
