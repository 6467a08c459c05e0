package com.mx.garralia.navigation;

/**
 * Refreshes the home view if it is visible, for posting to a handler or thread.
 */
final class RefreshRunnable implements Runnable {
	final MxHomeView homeView;

	RefreshRunnable(MxHomeView homeView2) {
		homeView = homeView2;
	}

	@Override
	public final void run() {
		MxHomeView.clearCacheAndReload(homeView);
	}
}
