package com.mx.garralia.navigation;

import android.webkit.WebView;

final class RssWebViewTask implements Runnable {
	
	final WebView webView;
	final ThumbnailLoadListener listener;

	RssWebViewTask(ThumbnailLoadListener loadListener, WebView view) {
		listener = loadListener;
		webView = view;
	}

	@Override
	public final void run() {
		ThumbnailCapturer.capture(listener.capturer, webView, listener.target);
	}
}
