/*
 * Switches the recommend list into its empty state: it resets the loading view through the
 * fragment, hides the progress bar and shows the empty-list text.
 */
package com.mx.garralia.navigation;

import android.view.View;

import com.mx.garralia.R;

final class EmptyStateRunnable implements Runnable {

	final QuickDialRecommendFragment fragment;
	
	EmptyStateRunnable(QuickDialRecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		QuickDialRecommendFragment.resetLoadingView(fragment);
		fragment.progressBar.setVisibility(View.GONE);
		fragment.loadingText.setText(R.string.listview_load_empty);
	}
}
