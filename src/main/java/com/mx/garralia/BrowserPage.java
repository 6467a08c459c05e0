package com.mx.garralia;

import com.mx.core.TabPage;

/** A tab page of the browser: it shows an address, under a title. */
public interface BrowserPage extends TabPage {

	String getUrl();

	String getTitle();
}
