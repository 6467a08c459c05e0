package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/** OK of the certificate shown for a certificate error: back to the security warning of that error. */
final class SslErrorPositiveListener implements DialogInterface.OnClickListener {

	final MxWebClientView webClientView;
	final WebView view;
	final SslErrorHandler handler;
	final SslError error;

	SslErrorPositiveListener(MxWebClientView webClientView, WebView view, SslErrorHandler handler, SslError error) {
		this.webClientView = webClientView;
		this.view = view;
		this.handler = handler;
		this.error = error;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		webClientView.mSSLCertificateOnErrorDialog = null;
		webClientView.mSSLCertificateOnErrorView = null;
		webClientView.mSSLCertificateOnErrorHandler = null;
		webClientView.mSSLCertificateOnErrorError = null;
		webClientView.mWebViewClient.onReceivedSslError(view, handler, error);
	}
}
