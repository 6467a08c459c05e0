package com.mx.garralia.readmode;

import android.webkit.JavascriptInterface;

/**
 * The JS object "readdetect" of the pages: the read-mode script of JsInterface calls
 * onDetected when it finds an article in the page, and the listener (the tab whose page finished
 * last) gets it.
 */
public class JsObjReadDetect {

	private ReadModeListener listener;

	public void setReadModeDetectListener(ReadModeListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void onDetected(String htmlBody, String nextPageUrl) {
		ReadModeListener l = listener;
		if (l != null) {
			l.onReadingMode(htmlBody, nextPageUrl);
		}
	}
}
