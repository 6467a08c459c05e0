package com.mx.garralia;

/**
 * The host that client views are made for (the browser activity): it gets their page events and
 * opens the addresses they ask for. Client views take it as their second constructor argument.
 */
public interface TabInfo {

	ClientViewListener getClientViewListener();

	/** Opens the address in the current tab, or in a new one. */
	void openUrl(String url, boolean newTab);
}
