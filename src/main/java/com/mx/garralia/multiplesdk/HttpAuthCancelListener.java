package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

/** Leaving the HTTP authentication dialog (back key): the page is not authenticated. */
final class HttpAuthCancelListener implements DialogInterface.OnCancelListener {

	final MxWebClientView webClientView;
	final HttpAuthHandler handler;

	HttpAuthCancelListener(MxWebClientView webClientView, HttpAuthHandler handler) {
		this.webClientView = webClientView;
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.cancel();
		webClientView.mHttpAuthDialog = null;
	}
}
