/*
 * Keeps the quick-dial carousel list in step while the user drags tiles on the home grid.
 * onDragBegin records the start slot and locks the parent pager's gestures. onDrop moves the item
 * in homeView.carousels each time the tile passes a new slot, and then renumbers the items.
 * onDropEnd unlocks the pager and asks NavigationTracker to sync the order only when the tile
 * finished in a slot other than where it started. The two position fields are shared between these
 * callbacks and go back to -1 after every drag.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.statistics.StatisticsManager;
import com.mx.util.DebugLog;

final class HomeDragListener implements OnDropListener {
	final MxHomeView homeView;

	/**
	 * Slot reported to onDragBegin; -1 means no drag is in progress.
	 */
	private int dragStartPosition;
	/**
	 * Last slot that onDrop moved the item into; -1 until a drop actually moves something.
	 */
	private int dragEndPosition;

	HomeDragListener(MxHomeView homeView) {
		this.homeView = homeView;
		dragStartPosition = -1;
		dragEndPosition = -1;
	}

	@Override
	public final void onDrop(int startPosition, int selectPosition) {
		StringBuilder stringbuilder = new StringBuilder("updateAdapterData startPosition=");
		stringbuilder = stringbuilder.append(startPosition);
		stringbuilder = stringbuilder.append(" selectPosition=");
		stringbuilder = stringbuilder.append(selectPosition);
		stringbuilder = stringbuilder.append(",size=");
		String s = stringbuilder.append(homeView.carousels.size()).toString();
		DebugLog.debug();
		if (startPosition != selectPosition
				&& startPosition != homeView.carousels.size()) {
			int i = selectPosition >= homeView.carousels.size() ? homeView.carousels
					.size() - 1 : selectPosition;
			homeView.adapter.setDragPosition(i);
			QuickDialItemData carousel = homeView.carousels
					.remove(startPosition);
			homeView.carousels.add(i, carousel);
			dragEndPosition = i;
			// Rewrites each item's position so that it matches its new list index after the move.
			for (int k = 0; k < homeView.carousels.size(); k++) {
				QuickDialItemData item = homeView.carousels
						.get(k);
				item.position = k;
			}
			homeView.adapter.notifyDataSetChanged();
			// Flags the changed dial layout so that DialRssSync uploads it.
			DialRssSync.getInstance().setNeedUploadDial(true);
		}
	}

	@Override
	public final void onDropEnd() {
		MxBrowserHomeView browser = ((MxBrowserHomeView.MxViewPager) homeView
				.getParent()).browserHomeView;
		browser.onDragEnd();
		browser.setCanPerformGesture(true);
		homeView.adapter.setDragPosition(-1);
		DebugLog.debug();
		// Both values must have been set during this drag and must differ. A drag that returned to
		// its own slot, or that was never moved, skips the sync.
		if (dragStartPosition >= 0 && dragEndPosition >= 0
				&& dragStartPosition != dragEndPosition) {
			DebugLog.debug();
			NavigationTracker.getInstance();
			NavigationTracker.syncOrder();
		}
		dragStartPosition = -1;
		dragEndPosition = -1;
		MxHomeView.onDragFinished(homeView);
	}

	@Override
	public final void onDragBegin(int position) {
		dragStartPosition = position;
		homeView.adapter.clearDragState();
		MxBrowserHomeView browser = ((MxBrowserHomeView.MxViewPager) homeView
				.getParent()).browserHomeView;
		browser.onDragBegin(position);
		StatisticsManager.getInstance().recordUiButton(14, 2);
		homeView.adapter.setDragPosition(position);
		browser.setCanPerformGesture(false);
		StringBuilder stringbuilder = new StringBuilder(
				"onDragBegin is working dragPosition: ");
		String s = stringbuilder.append(position).toString();
		DebugLog.info();
	}
}
