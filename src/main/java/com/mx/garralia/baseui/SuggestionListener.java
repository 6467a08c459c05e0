package com.mx.garralia.baseui;

import android.text.TextUtils;

/** The address bar's hot-word listener: a tapped word opens its address, or is searched for. */
final class SuggestionListener implements com.mx.garralia.SuggestionListener {
	final AddressPanel panel;

	SuggestionListener(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onSuggestionClick(String title, int index, String position, String url) {
		AddressPanelCallback callback = panel.getListener();
		if (callback != null) {
			callback.openUrl(TextUtils.isEmpty(url) ? title : url, false);
			panel.hideKeyboard();
		}
	}
}
