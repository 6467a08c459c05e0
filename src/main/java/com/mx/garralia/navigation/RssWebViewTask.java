/*
 * When run, hands the WebView, together with the capturer and target held by the load listener, to
 * ThumbnailCapturer.drawThumbnail.
 */
package com.mx.garralia.navigation;

import android.webkit.WebView;

final class RssWebViewTask implements Runnable {
	
	final WebView webView;
	final CaptureWebViewClient listener;

	RssWebViewTask(CaptureWebViewClient loadListener, WebView view) {
		listener = loadListener;
		webView = view;
	}

	@Override
	public final void run() {
		ThumbnailCapturer.drawThumbnail(listener.capturer, webView, listener.target);
	}
}
