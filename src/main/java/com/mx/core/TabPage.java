package com.mx.core;

import android.os.Bundle;
import android.view.View;

/**
 * A page that a tab shows: its view, the calls it gets as it is shown and hidden, and its saved
 * state.
 */
public interface TabPage {

	View getView();

	/** The page has become the one shown. */
	void onActive();

	/** The page has been put in the page host, after onActive. */
	void afterActive();

	/** Another page is shown instead of this one. */
	void onDeActive();

	/** No tab holds the page any more; it lets go of what it holds. */
	void destroy();

	void saveState(Bundle state);

	/** Takes back what saveState stored; false when the page could not restore it. */
	boolean restore(Bundle state);
}
