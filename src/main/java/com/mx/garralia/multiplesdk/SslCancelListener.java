package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/** Cancel of the security warning: the page with the certificate error is not loaded. */
final class SslCancelListener implements DialogInterface.OnClickListener {

	final WebViewClientImpl client;
	final SslErrorHandler handler;

	SslCancelListener(WebViewClientImpl client, SslErrorHandler handler) {
		this.client = client;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.cancel();
	}
}
