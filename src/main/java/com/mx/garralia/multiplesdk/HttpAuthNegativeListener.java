package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

/** Cancel of the HTTP authentication dialog: the page is not authenticated. */
final class HttpAuthNegativeListener implements DialogInterface.OnClickListener {

	final MxWebClientView webClientView;
	final HttpAuthHandler handler;

	HttpAuthNegativeListener(MxWebClientView webClientView, HttpAuthHandler handler) {
		this.webClientView = webClientView;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.cancel();
		webClientView.mHttpAuthDialog = null;
	}
}
