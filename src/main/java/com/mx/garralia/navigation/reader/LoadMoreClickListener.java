/*
 * Footer click handler: when the news view can load more, it puts the footer into the loading
 * state and asks the view's listener for more items.
 */
package com.mx.garralia.navigation.reader;

import android.view.View;

import com.mx.util.DebugLog;

final class LoadMoreClickListener implements View.OnClickListener {

	LoadMoreClickListener(PullToRefreshNewsView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		DebugLog.debug();
		if (view.canLoadMore()) {
			if (view.canLoadMore()) {
				view.setLoadMoreState(2);
				view.loadMoreListener.onLoadMore();
			}
		}
	}

	final PullToRefreshNewsView view;
}
