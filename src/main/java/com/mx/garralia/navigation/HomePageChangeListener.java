/*
 * Links the home ViewPager to MxBrowserHomeView by passing on scroll-state changes and page
 * selections. A selection made by swiping reaches selectTab with true, which sets it apart from
 * the tab-button path.
 */
package com.mx.garralia.navigation;

import android.support.v4.view.ViewPager;

final class HomePageChangeListener implements ViewPager.OnPageChangeListener {
	final MxBrowserHomeView homeView;

	HomePageChangeListener(MxBrowserHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		homeView.setPageScrollState(state);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		MxBrowserHomeView.selectTab(homeView, position, true);
	}
}
