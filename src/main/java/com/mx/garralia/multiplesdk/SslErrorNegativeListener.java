package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/** "Page info" of the certificate shown for a certificate error: the page info, which leads back to that certificate. */
final class SslErrorNegativeListener implements DialogInterface.OnClickListener {

	final MxWebClientView webClientView;

	SslErrorNegativeListener(MxWebClientView webClientView) {
		this.webClientView = webClientView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		webClientView.mSSLCertificateOnErrorDialog = null;
		webClientView.showPageInfo(true);
	}
}
