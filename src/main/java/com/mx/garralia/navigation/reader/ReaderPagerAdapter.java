/*
 * Feeds reader pages to a ViewPager from a list of ReaderItem. Each page is a ReaderPageItemView
 * whose WebView loads a local asset page, with a JS bridge bound to its item. Pages for infoType
 * "1" items are tracked in webViews by position, and their data is requested through the view's
 * handler as message 3 carrying the item. notifyDataSetChanged rebinds each tracked page; pages
 * whose item has turned into infoType "2" get javascript:addData() and are dropped from tracking.
 * destroyItem removes both the view and its tracking entry.
 */
package com.mx.garralia.navigation.reader;

import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mx.garralia.MxWebView;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.util.DebugLog;

import java.util.ArrayList;

final class ReaderPagerAdapter extends PagerAdapter {
	ArrayList<ReaderItem> items;

	public ReaderPagerAdapter(RssNewsReaderActivity.ReaderForLocalClientView view) {
		this.view = view;
		items = new ArrayList<ReaderItem>();
		webViews = new SparseArray<ReaderPageItemView>();
	}

	final RssNewsReaderActivity.ReaderForLocalClientView view;
	SparseArray<ReaderPageItemView> webViews;

	/**
	 * Replaces the item list.
	 */
	public final void setItems(ArrayList<ReaderItem> items) {
		this.items = items;
	}

	public final ReaderItem getItem(int position) {
		// Positions at or beyond the size return null, and callers must pass non-negative
		// positions.
		if (items.size() > position)
			return items.get(position);
		return null;
	}

	/**
	 * Return the number of views available.
	 */
	@Override
	public final int getCount() {
		return items.size();
	}
	
	@Override
	public final boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough.
		return view == obj;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		String message = "webview.position" + position;
		DebugLog.debug();
		ReaderItem preRssItem = items.get(position);
		RssNewsReaderActivity.ReaderForLocalClientView.JsObjRssReader reader = new RssNewsReaderActivity.ReaderForLocalClientView.JsObjRssReader(
				view, preRssItem);
		ReaderPageItemView pageItem = view.createPageView(
				preRssItem, reader);
		MxWebView webView = pageItem.webView;
		// While the initial load is running, each new page in turn becomes the current WebView, so
		// the last one created wins.
		if (view.activity.isInitialLoad) {
			view.currentWebView = webView;
			RssNewsReaderActivity.attachCurrentWebView(view.activity);
		}
		if (preRssItem != null) {
			pageItem.bind(preRssItem);
			// Only type "1" items get the click listener, the data request and an entry in
			// webViews.
			if ("1".equals(preRssItem.infoType)) {
				pageItem.actionView.setOnClickListener(new ItemClickListener(this, position, pageItem));
				if (BackgroundHelper.isNetworkAvailable(view.activity.getApplicationContext())) {
					requestItem(preRssItem);
				} else {
					// Without a network no request is sent; the item is flagged and bound again so
					// the page shows its refresh view.
					preRssItem.showRefreshView = true;
					pageItem.bind(preRssItem);

					Toast.makeText(view.getContext(),
							view.activity.getString(com.mx.garralia.R.string.toast_network_unavailable),
							Toast.LENGTH_SHORT).show();

				}
				webViews.put(position, pageItem);
			}
			// Data reaches the asset page through javascript:addData(), which ReaderWebViewClient
			// calls when the file finishes loading.
			webView.loadUrl("file:///android_asset/rss_read.html");
		}
		// The tag lets ReaderPageChangeListener find this page with findViewWithTag.
		pageItem.setTag(preRssItem.viewTag);
		((ViewPager) container).addView(pageItem);
		return pageItem;
	}

	public final void requestItem(ReaderItem rssItem){
		// Connectivity is checked here as well, so this method can be called on its own; the
		// handler gets the item in obj with what set to 3.
		if (BackgroundHelper.isNetworkAvailable(view.activity.getApplicationContext())) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = rssItem;
			view.handler.sendMessage(msg);
		} else {
			Toast.makeText(view.getContext(),
					view.activity.getString(com.mx.garralia.R.string.toast_network_unavailable),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
    public final void destroyItem(ViewGroup container, int position, Object obj) {
		ReaderPageItemView pageItem = (ReaderPageItemView) obj;
		((ViewPager) container).removeView(pageItem);
		// Dropping the entry keeps notifyDataSetChanged from rebinding a detached page.
		webViews.remove(position);
	}

	@Override
	public final void notifyDataSetChanged() {
		// SparseArray keys are kept in ascending order, so once a position is past the end of
		// items every later key is too, and breaking out is sufficient.
		for (int i = 0; i < webViews.size(); i++) {
			int position = webViews.keyAt(i);
			ReaderPageItemView webView = webViews.get(position);
			if (items.size() <= position) {
				break;
			}
			ReaderItem rssItem = items.get(position);
			if (webView != null && rssItem != null) {
				webView.bind(rssItem);
				if ("2".equals(rssItem.infoType)) {
					MxWebView rssView = webView.webView;
					rssView.loadUrl("javascript:addData()");
					webViews.remove(position);
					// the next tracked page has moved into this index
					i--;
				}
			}

		}
		// Calling super makes the ViewPager query the adapter's count and pages again.
		super.notifyDataSetChanged();
	}
}
