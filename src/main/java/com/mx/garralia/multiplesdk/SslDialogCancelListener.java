package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/** Leaving the security warning (back key): the page with the certificate error is not loaded. */
final class SslDialogCancelListener implements DialogInterface.OnCancelListener {

	final WebViewClientImpl client;
	final SslErrorHandler handler;

	SslDialogCancelListener(WebViewClientImpl client, SslErrorHandler handler) {
		this.client = client;
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.cancel();
	}
}
