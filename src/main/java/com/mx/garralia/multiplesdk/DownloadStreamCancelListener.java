package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

/** Cancel of the "play or download" choice: nothing is done with the link. */
final class DownloadStreamCancelListener implements DialogInterface.OnClickListener {

	final MxWebClientView webClientView;

	DownloadStreamCancelListener(MxWebClientView webClientView) {
		this.webClientView = webClientView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
