/*
 * Drives automatic load-more and fling flags for the news list: scrolling near the end, or
 * stopping where the list cannot scroll further down, moves the view to state 2 and calls its
 * listener's onLoadMore.
 */
package com.mx.garralia.navigation.reader;

import android.widget.AbsListView;
import android.widget.ListView;

final class LoadMoreScrollListener implements
		android.widget.AbsListView.OnScrollListener {

	LoadMoreScrollListener(PullToRefreshNewsView view)
	{
		this.view = view;
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Start loading when the idle list is scrolled close to its end.
		if (view.loadState == 1
				&& view.canLoadMore()
				&& view.getDataAdapter().getCount() >= visibleItemCount
						+ view.prefetchThreshold
				&& firstVisibleItem + visibleItemCount >= view.getDataAdapter().getCount()
						- view.prefetchThreshold
				&& view.canLoadMore()) {
			// canLoadMore is tested first, so the later getDataAdapter calls never see null. With
			// prefetchThreshold 5, 20 items and 8 visible, 20 >= 13 holds, and loading starts once
			// firstVisibleItem reaches 7.
			view.setLoadMoreState(2);
			view.loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL:
			if (view.getDataAdapter() != null)
				view.getDataAdapter().setFlinging(Boolean.valueOf(false));
			break;

		case SCROLL_STATE_IDLE:
			// Covers lists too short for the onScroll test: when scrolling stops at the bottom and
			// nothing is loading, the next page is requested.
			if (view.loadState != 2
					&& view.canLoadMore()
					&& !PullToRefreshNewsView.canScroll((ListView) view.refreshableView,
							1)) {
				if (view.canLoadMore()) {
					view.setLoadMoreState(2);
					view.loadMoreListener.onLoadMore();
				}
			}
			if (view.getDataAdapter() != null)
				view.getDataAdapter().setFlinging(Boolean.valueOf(false));
			break;

		case SCROLL_STATE_FLING:
			if (view.getDataAdapter() != null)
				view.getDataAdapter().setFlinging(Boolean.valueOf(true));
			break;

		default:
			break;
		}
	}

	final PullToRefreshNewsView view;
}
