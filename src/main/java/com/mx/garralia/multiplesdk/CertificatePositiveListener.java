package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/** OK of the page's certificate: back to the page info it was opened from. */
final class CertificatePositiveListener implements DialogInterface.OnClickListener {

	final MxWebClientView webClientView;

	CertificatePositiveListener(MxWebClientView webClientView) {
		this.webClientView = webClientView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		webClientView.mSSLCertificateDialog = null;
		webClientView.showPageInfo(false);
	}
}
