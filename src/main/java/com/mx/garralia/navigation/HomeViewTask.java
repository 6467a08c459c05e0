package com.mx.garralia.navigation;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Saves the order of the home grid's items (each item's position) after a drag or a delete.
 */
final class HomeViewTask implements Runnable {
	final MxHomeView homeView;

	HomeViewTask(MxHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void run() {
		for (QuickDialItemData item : new ArrayList<QuickDialItemData>(homeView.carousels)) {
			ContentValues values = new ContentValues();
			values.put("position", item.position);
			NavigationHelper.update(values, item.id);
		}
	}
}
