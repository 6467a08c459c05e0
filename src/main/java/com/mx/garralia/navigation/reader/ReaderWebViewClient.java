/*
 * Counts each link navigation in statistics and the activation tracker, clears the back state and
 * lets the WebView load the URL. When a page finishes, the favicon is updated. For file URLs,
 * meaning the local reader page, data is pushed with addData() and the back state is synced for
 * the current WebView. Every finished page then gets changeColorMode: 0 in night mode, 1
 * otherwise.
 */
package com.mx.garralia.navigation.reader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.statistics.MtkActivationTracker;
import com.mx.garralia.statistics.StatisticsManager;

final class ReaderWebViewClient extends WebViewClient {

	ReaderWebViewClient(RssNewsReaderActivity.ReaderForLocalClientView holder) {
		this.holder = holder;
	}

	final RssNewsReaderActivity.ReaderForLocalClientView holder;

	/**
	 * Records the click and lets the WebView load the URL itself.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		StatisticsManager.getInstance().recordUiButton(21, 1);
		MtkActivationTracker mtk = MtkActivationTracker.getInstance(holder.getContext());
		mtk.trackUrl(url);
		holder.activity.updateBackState(false);

		// Returning false lets the WebView itself load the URL.
		return false;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		holder.activity.updateFavicon(view);
		if (url.startsWith("file")) {
			view.loadUrl("javascript:addData()");
			if (holder.activity.readerView.currentWebView == view) {
				holder.activity.updateBackState(!view.canGoBack());
			}
		}
		// This runs for every finished URL, not only file pages.
		view.loadUrl("javascript:changeColorMode("
				+ ((PreferenceManager2.getInstance().nightMode ? 0 : 1)) + ")");
	}
}
