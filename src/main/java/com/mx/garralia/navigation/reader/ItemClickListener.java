package com.mx.garralia.navigation.reader;

import android.view.View;

import com.mx.garralia.util.BackgroundHelper;

/** The retry view of a page that could not load its article: with a network it asks for the article again; offline it stays and says so. */
final class ItemClickListener implements View.OnClickListener {
	final ReaderPagerAdapter adapter;
	final int position;
	final ReaderPageItemView page;

	ItemClickListener(ReaderPagerAdapter adapter, int position, ReaderPageItemView page) {
		this.adapter = adapter;
		this.position = position;
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		ReaderItem item = adapter.getItem(position);
		if (item == null) {
			return;
		}
		item.showRefreshView = !BackgroundHelper.isNetworkAvailable(v.getContext());
		page.bind(item);
		adapter.requestItem(item);
	}
}
