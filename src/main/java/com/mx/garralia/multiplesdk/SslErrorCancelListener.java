package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/** Leaving the certificate shown for a certificate error (back key): back to the security warning of that error. */
final class SslErrorCancelListener implements DialogInterface.OnCancelListener {

	final MxWebClientView webClientView;

	SslErrorCancelListener(MxWebClientView webClientView) {
		this.webClientView = webClientView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		WebView view = webClientView.mSSLCertificateOnErrorView;
		SslErrorHandler handler = webClientView.mSSLCertificateOnErrorHandler;
		SslError error = webClientView.mSSLCertificateOnErrorError;
		webClientView.mSSLCertificateOnErrorDialog = null;
		webClientView.mSSLCertificateOnErrorView = null;
		webClientView.mSSLCertificateOnErrorHandler = null;
		webClientView.mSSLCertificateOnErrorError = null;
		webClientView.mWebViewClient.onReceivedSslError(view, handler, error);
	}
}
