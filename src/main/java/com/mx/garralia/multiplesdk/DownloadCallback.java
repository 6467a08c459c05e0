package com.mx.garralia.multiplesdk;

import android.os.Handler;
import android.os.Message;

/**
 * Told by FileDownloader that a link of the page is being downloaded (obj: the download's row).
 * A tab that was opened for that link alone, whose web view has no page, goes back.
 */
final class DownloadCallback extends Handler {

	final MxWebClientView webClientView;

	DownloadCallback(MxWebClientView webClientView) {
		this.webClientView = webClientView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null && webClientView.mWv != null && webClientView.mWv.copyBackForwardList().getSize() == 0
				&& webClientView.canGoBack()) {
			webClientView.goBack();
		}
	}
}
