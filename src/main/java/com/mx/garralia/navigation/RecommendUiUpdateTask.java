package com.mx.garralia.navigation;

/**
 * Shows that the recommended sites are loading while the list has none yet.
 */
final class RecommendUiUpdateTask implements Runnable {
	final QuickDialRecommendFragment fragment;

	RecommendUiUpdateTask(QuickDialRecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		QuickDialRecommendFragment.resetLoadingView(fragment);
	}
}
