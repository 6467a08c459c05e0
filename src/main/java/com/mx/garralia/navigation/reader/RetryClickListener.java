package com.mx.garralia.navigation.reader;

import android.view.View;

/** A tap on the footer while it is idle or loading starts loading more, unless a load runs already. */
final class RetryClickListener implements View.OnClickListener {
	final PullToRefreshNewsView view;

	RetryClickListener(PullToRefreshNewsView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.startLoadMore();
	}
}
