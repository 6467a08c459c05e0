/*
 * Runnable form of MxHomeView.clearCacheAndReload, for code that posts work instead of calling
 * directly.
 */
package com.mx.garralia.navigation;

final class RefreshRunnable implements Runnable {
	final MxHomeView homeView;

	RefreshRunnable(MxHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void run() {
		MxHomeView.clearCacheAndReload(homeView);
	}
}
