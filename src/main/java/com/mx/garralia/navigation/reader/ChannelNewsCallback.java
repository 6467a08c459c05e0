/*
 * Forwards news-list events from the channel view: load-more and refresh run only while the view's
 * news list has loading enabled, and an item click marks that row read and opens the article
 * reader.
 */
package com.mx.garralia.navigation.reader;

import android.content.Intent;
import android.database.Cursor;

import com.mx.util.DebugLog;

final class ChannelNewsCallback implements
		NewsViewListener {

	ChannelNewsCallback(MxReaderChannelNewsClientView view)
	{
		this.view = view;
	}

	@Override
	public void onLoadMore() {
		DebugLog.debug();
		if (view.newsView.isLoadEnabled()) {
			view.loadMoreNews();
			view.updateNewsList();
		}
	}

	@Override
	public void onRefresh() {
		DebugLog.debug();
		if (view.newsView.isLoadEnabled())
			view.refreshNews();
	}

	@Override
	public void onItemClick(int position) {
		// Both checks guard the cast below, because the adapter's item at a position is a Cursor
		// row holding item_id and section_id.
		if (view.newsView.getDataAdapter() != null
				&& view.newsView.getDataAdapter().getItem(position) != null) {
			Cursor c = (Cursor) view.newsView.getDataAdapter().getItem(
					position);
			ReaderDao.markItemRead(
					c.getInt(c
							.getColumnIndex("item_id")),
					c.getString(c
							.getColumnIndex("section_id")));
			Intent i = new Intent(view.getActivity(), RssNewsReaderActivity.class);
			i.putExtra("secconId", view.sectionId);
			i.putExtra("position", position);
			view.getActivity().startActivity(i);
		}
	}

	final MxReaderChannelNewsClientView view;
}
