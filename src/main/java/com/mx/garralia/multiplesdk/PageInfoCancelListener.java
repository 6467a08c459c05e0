package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/** Leaving the page info: when it was opened from a certificate error, back to that error's certificate. */
final class PageInfoCancelListener implements DialogInterface.OnCancelListener {

	final MxWebClientView webClientView;
	final boolean fromCertificateError;

	PageInfoCancelListener(MxWebClientView webClientView, boolean fromCertificateError) {
		this.webClientView = webClientView;
		this.fromCertificateError = fromCertificateError;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		webClientView.mPageInfoDialog = null;
		if (fromCertificateError) {
			webClientView.showSSLCertificateOnError(webClientView.mSSLCertificateOnErrorView,
					webClientView.mSSLCertificateOnErrorHandler, webClientView.mSSLCertificateOnErrorError);
		}
	}
}
