package com.mx.garralia.clientviews;

import android.webkit.WebSettings;

import com.mx.core.MxActivity;
import com.mx.garralia.TabInfo;
import com.mx.garralia.multiplesdk.MxWebClientView;

/**
 * The web tab of a file on the device (file: and content: addresses): its web view may read
 * files and content providers, which web pages' web views may not.
 */
public class MxLocalWebClientView extends MxWebClientView {

	public MxLocalWebClientView(MxActivity<?> activity, TabInfo info) {
		super(activity, info);
	}

	@Override
	protected void doLoadUrl(String url) {
		WebSettings settings = getWebView().getSettings();
		settings.setAllowFileAccess(true);
		settings.setAllowContentAccess(true);
		super.doLoadUrl(url);
	}
}
