/*
 * Runnable that only clears the fragment's loading-more state when it runs.
 */
package com.mx.garralia.navigation;

final class RecommendReloadTask implements Runnable {
	
	final QuickDialRecommendFragment fragment;
	
	RecommendReloadTask(QuickDialRecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		QuickDialRecommendFragment.clearLoadingMore(fragment);
	}
}
