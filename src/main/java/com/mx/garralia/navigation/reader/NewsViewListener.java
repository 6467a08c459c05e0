package com.mx.garralia.navigation.reader;

/** What a news list asks of its owner: more items at its end, newer ones on a pull, and opening an item. */
interface NewsViewListener {
	void onLoadMore();

	void onRefresh();

	void onItemClick(int position);
}
