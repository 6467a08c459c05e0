package com.mx.garralia.navigation.reader;

/** The listener of a news list that nobody feeds: there is never anything more to load. */
final class DefaultNewsViewListener implements NewsViewListener {
	final PullToRefreshNewsView view;

	DefaultNewsViewListener(PullToRefreshNewsView view) {
		this.view = view;
	}

	@Override
	public void onLoadMore() {
		view.showNoMoreData();
	}

	@Override
	public void onRefresh() {
		view.onRefreshComplete();
	}

	@Override
	public void onItemClick(int position) {
	}
}
