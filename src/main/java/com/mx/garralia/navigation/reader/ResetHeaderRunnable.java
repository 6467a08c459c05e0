package com.mx.garralia.navigation.reader;

/** Tries again to hide the refresh header of a news list that was still scrolling. */
final class ResetHeaderRunnable implements Runnable {
	final PullToRefreshNewsView view;

	ResetHeaderRunnable(PullToRefreshNewsView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.resetHeader();
	}
}
