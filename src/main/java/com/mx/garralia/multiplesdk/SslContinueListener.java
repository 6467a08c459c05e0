package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/** Continue of the security warning: the page loads in spite of its certificate error. */
final class SslContinueListener implements DialogInterface.OnClickListener {

	final WebViewClientImpl client;
	final SslErrorHandler handler;

	SslContinueListener(WebViewClientImpl client, SslErrorHandler handler) {
		this.client = client;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.proceed();
	}
}
