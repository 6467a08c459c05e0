package com.mx.core;

import android.view.View;

/** The place in a window where the current tab page is shown. */
public interface PageHost {

	/**
	 * Shows the page. A page that is shown here already is activated again (onActive and
	 * afterActive); another one replaces what is shown.
	 */
	void setActiveView(TabPage page);

	View getView();
}
