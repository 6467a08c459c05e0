/*
 * Turns a tap on a home tab button into a tab selection. A tap on the tab that is already selected
 * is ignored. A view id of 0 selects tab 0, and every other id selects tab 1. Only tab 1 is
 * recorded in statistics. selectTab gets false, which sets it apart from selections made by
 * swiping.
 */
package com.mx.garralia.navigation;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class HomeTabClickListener implements View.OnClickListener {
	final MxBrowserHomeView homeView;

	HomeTabClickListener(MxBrowserHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void onClick(View v) {
		if (!v.isSelected()) {
			int tab;
			switch (v.getId()) {
			case 0:
				tab = 0;
				break;
			case 1:
				tab = 1;
				break;
			default:
				tab = 1;
				break;
			}
			if (1 == tab) {
				StatisticsManager.getInstance().recordUiButton(20, 2);
			}
			MxBrowserHomeView.selectTab(homeView, tab, false);
		}
	}
}
