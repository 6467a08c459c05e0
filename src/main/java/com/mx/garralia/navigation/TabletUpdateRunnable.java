package com.mx.garralia.navigation;

/**
 * The dials changed: the tablet home reads them again (run on the UI thread).
 */
final class TabletUpdateRunnable implements Runnable {
	final MxHomeViewTablet10 homeView;

	TabletUpdateRunnable(MxHomeViewTablet10 homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void run() {
		homeView.refreshCursor();
	}
}
