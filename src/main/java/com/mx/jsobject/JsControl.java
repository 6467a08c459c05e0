package com.mx.jsobject;

import android.webkit.WebView;

import com.mx.garralia.preferences.PreferenceManager2;

/**
 * Runs in a web page that has finished loading the scripts it needs: the read-mode detector in
 * web pages when read mode is on, and the night colours in night mode.
 */
public final class JsControl {

	private static JsControl instance;

	public static synchronized JsControl getInstance() {
		if (instance == null) {
			instance = new JsControl();
		}
		return instance;
	}

	public void injectJsWithUrl(WebView webView, String url) {
		PreferenceManager2 prefs = PreferenceManager2.getInstance();
		if (prefs.isReadModeEnabled() && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			JsInterface.getInstance().runJsCodeWithName(webView, "readdetect");
		}
		if (prefs.nightMode) {
			JsInterface.getInstance().runJsCodeWithName(webView, "nightmode");
		}
	}
}
