package com.mx.garralia.baseui;

import android.text.Editable;

/**
 * What the address bar asks of its owner (the browser window). openUrl gets the text as typed or
 * picked: an address, or words that the owner turns into the current engine's search address.
 */
public interface AddressPanelCallback {

	void onUrlTextChanged(Editable text);

	void openUrl(String url, boolean newTab);

	void onFocusChanged(boolean hasFocus);
}
