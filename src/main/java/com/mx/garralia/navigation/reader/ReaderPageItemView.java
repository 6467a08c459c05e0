package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.garralia.MxWebView;
import com.mx.garralia.R;

/** A page of the article reader: the item's article in a web view, or, when it could not be loaded, the view that loads it again. */
final class ReaderPageItemView extends FrameLayout {
	final ReaderItem item;
	final MxWebView webView;
	final View actionView;

	ReaderPageItemView(Context context, ReaderItem item) {
		super(context);
		this.item = item;
		inflate(context, R.layout.rss_news_reader_item, this);
		webView = (MxWebView) findViewById(R.id.reader_page_web);
		actionView = findViewById(R.id.reader_page_retry);
	}

	void bind(ReaderItem item) {
		actionView.setVisibility(item.showRefreshView ? View.VISIBLE : View.GONE);
		webView.setVisibility(item.showRefreshView ? View.GONE : View.VISIBLE);
	}
}
