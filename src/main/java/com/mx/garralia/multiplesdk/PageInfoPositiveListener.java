package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/** OK of the page info: when it was opened from a certificate error, back to that error's certificate. */
final class PageInfoPositiveListener implements DialogInterface.OnClickListener {

	final MxWebClientView webClientView;
	final boolean fromCertificateError;

	PageInfoPositiveListener(MxWebClientView webClientView, boolean fromCertificateError) {
		this.webClientView = webClientView;
		this.fromCertificateError = fromCertificateError;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		webClientView.mPageInfoDialog = null;
		if (fromCertificateError) {
			webClientView.showSSLCertificateOnError(webClientView.mSSLCertificateOnErrorView,
					webClientView.mSSLCertificateOnErrorHandler, webClientView.mSSLCertificateOnErrorError);
		}
	}
}
