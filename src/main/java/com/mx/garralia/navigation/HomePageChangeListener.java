package com.mx.garralia.navigation;

import android.support.v4.view.ViewPager;

final class HomePageChangeListener implements ViewPager.OnPageChangeListener {
	final MxBrowserHomeView homeView;

	HomePageChangeListener(MxBrowserHomeView homeView2) {
		homeView = homeView2;
	}

	/**
	 * Passes pager scroll states on so the home view can tell when a swipe is in progress.
	 */
	@Override
	public final void onPageScrollStateChanged(int i) {
		homeView.setPageScrollState(i);
	}

	@Override
	public final void onPageScrolled(int i, float f, int i2) {
	}

	@Override
	public final void onPageSelected(int i) {
		// The true argument marks a change from a swipe, where the tab click listener passes
		// false.
		MxBrowserHomeView.selectTab(homeView, i, true);
	}
}
