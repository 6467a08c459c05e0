package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/**
 * "View certificate" of the page info: the certificate of the certificate error it was opened
 * from, or else the page's own certificate.
 */
final class PageInfoCertificateListener implements DialogInterface.OnClickListener {

	final MxWebClientView webClientView;
	final boolean fromCertificateError;

	PageInfoCertificateListener(MxWebClientView webClientView, boolean fromCertificateError) {
		this.webClientView = webClientView;
		this.fromCertificateError = fromCertificateError;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		webClientView.mPageInfoDialog = null;
		if (fromCertificateError) {
			webClientView.showSSLCertificateOnError(webClientView.mSSLCertificateOnErrorView,
					webClientView.mSSLCertificateOnErrorHandler, webClientView.mSSLCertificateOnErrorError);
		} else {
			webClientView.showSSLCertificate();
		}
	}
}
