package com.mx.garralia.clientviews;

import com.mx.core.MxActivity;
import com.mx.garralia.TabInfo;
import com.mx.garralia.multiplesdk.MxWebClientView;

/**
 * The web tab of a data: address (an image or a page given in the address itself): the address
 * is shown as it is, without the scheme prefix, gate rewrite and site user agent of web addresses.
 */
public class MxDataWebClientView extends MxWebClientView {

	public MxDataWebClientView(MxActivity<?> activity, TabInfo info) {
		super(activity, info);
	}

	@Override
	protected void doLoadUrl(String url) {
		mUrl = url;
		getWebView().loadUrl(url);
	}
}
