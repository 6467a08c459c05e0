package com.mx.garralia.multiplesdk;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The "play or download" choice for a media file or a file another app can show: item 0 opens
 * the address in that app (the file streams), item 1 downloads it.
 */
final class DownloadChoiceListener implements DialogInterface.OnClickListener {

	final MxWebClientView webClientView;
	final String url;
	final String userAgent;
	final String contentDisposition;
	final String mimeType;
	final long contentLength;

	DownloadChoiceListener(MxWebClientView webClientView, String url, String userAgent, String contentDisposition,
			String mimeType, long contentLength) {
		this.webClientView = webClientView;
		this.url = url;
		this.userAgent = userAgent;
		this.contentDisposition = contentDisposition;
		this.mimeType = mimeType;
		this.contentLength = contentLength;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), mimeType);
			try {
				webClientView.getActivity().startActivity(intent);
				return;
			} catch (ActivityNotFoundException e) {
				// no app plays it: download it instead
			}
		}
		webClientView.downloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
	}
}
