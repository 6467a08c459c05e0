package com.mx.garralia.navigation;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class HomeTabClickListener implements View.OnClickListener {
	final MxBrowserHomeView homeView;

	HomeTabClickListener(MxBrowserHomeView homeView2) {
		homeView = homeView2;
	}

	/**
	 * Does nothing for the tab already selected. View id 0 selects tab 0 and any other id selects
	 * tab 1, which is also the one recorded in statistics.
	 */
	@Override
	public final void onClick(View v) {
		if (!v.isSelected()) {
			int i;
			switch (v.getId()) {
			case 0:
				i = 0;
				break;
			case 1:
				i = 1;
				break;
			default:
				i = 1;
				break;
			}
			if (1 == i) {
				StatisticsManager.getInstance().recordUiButton(20, 2);
			}
			MxBrowserHomeView.selectTab(homeView, i, false);
		}
	}
}
