/*
 * Forwards the page-load progress of a WebView to the fullscreen activity that owns it, so that
 * the activity can update its progress display.
 */
package com.mx.garralia.navigation;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class FullscreenChromeClient extends WebChromeClient {
	final MxFullscreenWebviewActivity activity;

	FullscreenChromeClient(MxFullscreenWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView webview, int progress) {
		MxFullscreenWebviewActivity.updateProgress(activity, progress);
	}
}
