package com.mx.garralia;

import android.graphics.Bitmap;

/**
 * Gets the page events of the client views (the browser activity implements it). The boolean of
 * the events is true when they come from a view that is not the one shown.
 */
public interface ClientViewListener {

	/** The page wants to go to the address; true when the host takes it over (the view does not load it). */
	boolean onOverrideUrl(String url);

	/** As onOverrideUrl, for a view that has loaded a page already. */
	boolean onOverrideUrlForView(MxBrowserClientView view, String url);

	void onVisitedHistoryUpdated(MxBrowserClientView view);

	void onPageStarted(String url, Bitmap favicon, boolean background);

	void onPageFinished(MxBrowserClientView view, String url, boolean background);

	void onProgressChanged(int progress, boolean background);
}
