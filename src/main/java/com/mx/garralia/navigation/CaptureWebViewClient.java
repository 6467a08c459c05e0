package com.mx.garralia.navigation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client of an off-screen WebView that ThumbnailCapturer loads a page in: a second after the
 * page has loaded, its thumbnail is drawn and handed to the target.
 */
final class CaptureWebViewClient extends WebViewClient {
	final ThumbnailCapturer capturer;
	CaptureCallback target;

	CaptureWebViewClient(ThumbnailCapturer capturer) {
		this.capturer = capturer;
	}

	final void setCallback(CaptureCallback callback) {
		target = callback;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// the page lays itself out and loads its images a little after it has finished
		capturer.handler.postDelayed(new RssWebViewTask(this, view), 1000);
	}
}
