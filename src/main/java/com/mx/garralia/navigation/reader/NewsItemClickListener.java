package com.mx.garralia.navigation.reader;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a news row goes to the list's listener; the footer row is not an item. */
final class NewsItemClickListener implements AdapterView.OnItemClickListener {
	final PullToRefreshNewsView view;

	NewsItemClickListener(PullToRefreshNewsView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
		if (view.getDataAdapter() != null && position < view.getDataAdapter().getCount()) {
			view.loadMoreListener.onItemClick(position);
		}
	}
}
