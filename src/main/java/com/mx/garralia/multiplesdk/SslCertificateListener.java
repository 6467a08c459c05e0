package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/** "View certificate" of the security warning: the certificate with its errors, which leads back to the warning. */
final class SslCertificateListener implements DialogInterface.OnClickListener {

	final WebViewClientImpl client;
	final WebView view;
	final SslErrorHandler handler;
	final SslError error;

	SslCertificateListener(WebViewClientImpl client, WebView view, SslErrorHandler handler, SslError error) {
		this.client = client;
		this.view = view;
		this.handler = handler;
		this.error = error;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		client.webClientView.showSSLCertificateOnError(view, handler, error);
	}
}
