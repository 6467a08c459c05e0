/*
 * Restarts paging only once everything has loaded, by resetting the fragment's page state and then
 * loading the current page again.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class RecommendClickListener implements View.OnClickListener {

	final QuickDialRecommendFragment fragment;
	
	RecommendClickListener(QuickDialRecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		if (fragment.hasLoadedAll) {
			QuickDialRecommendFragment.resetPage(fragment);
			fragment.loadPage(fragment.page);
		}
	}
}
