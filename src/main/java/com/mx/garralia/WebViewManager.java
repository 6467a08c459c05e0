package com.mx.garralia;

import android.os.Build;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mx.core.MxActivity;
import com.mx.garralia.multiplesdk.MxWebSettings;
import com.mx.garralia.multiplesdk.NoZoomControlsSettings;
import com.mx.garralia.multiplesdk.WebSettingsConfigurator;
import com.mx.jsobject.JsInterface;

/**
 * Makes the web views of the web tabs: each gets the page settings read from the preferences
 * (MxWebSettings; from Android 3.0 on without the zoom buttons, as pinch zoom is there),
 * JavaScript and the app's JS objects. A web view handed back by its tab is destroyed, as its
 * history belongs to that tab.
 */
public class WebViewManager {

	private final MxActivity<?> activity;
	private final WebSettingsConfigurator settings;

	public WebViewManager(MxActivity<?> activity) {
		this.activity = activity;
		settings = AppEnvironment.sdkInt >= Build.VERSION_CODES.HONEYCOMB ? new NoZoomControlsSettings() : new MxWebSettings();
		settings.init(activity);
		settings.loadPreferences(PreferenceManager.getDefaultSharedPreferences(activity));
	}

	/** A new web view for a tab of the group (the kind of client view). */
	public WebView getWebView(int groupId) {
		MxWebView webView = new MxWebViewV8(activity);
		WebSettings s = webView.getSettings();
		settings.applySettings(s);
		s.setJavaScriptEnabled(true);
		s.setSupportZoom(true);
		s.setBuiltInZoomControls(true);
		JsInterface.getInstance().addJsObjects(webView);
		return webView;
	}

	public void recycleWebView(int groupId, MxWebView webView) {
		if (webView == null) {
			return;
		}
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.stopLoading();
		webView.destroy();
	}
}
