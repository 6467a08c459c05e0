package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/** Leaving the page's certificate: back to the page info it was opened from. */
final class CertificateCancelListener implements DialogInterface.OnCancelListener {

	final MxWebClientView webClientView;

	CertificateCancelListener(MxWebClientView webClientView) {
		this.webClientView = webClientView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		webClientView.mSSLCertificateDialog = null;
		webClientView.showPageInfo(false);
	}
}
