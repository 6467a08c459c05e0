package com.mx.garralia.multiplesdk;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stands in for the tab's web view client while a tap is replayed on the pressed link: the address
 * the tap goes to is put in the message ("url") and sent instead of being loaded, and the tab's
 * own client comes back.
 */
final class FocusNodeWebViewClient extends WebViewClient {

	final MxWebClientView webClientView;
	final Message message;

	FocusNodeWebViewClient(MxWebClientView webClientView, Message message) {
		this.webClientView = webClientView;
		this.message = message;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.setWebViewClient(webClientView.mWebViewClient);
		message.getData().putString("url", url);
		message.sendToTarget();
		return true;
	}
}
