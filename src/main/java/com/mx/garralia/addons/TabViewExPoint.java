package com.mx.garralia.addons;

/**
 * An add-on's "main_view" point: the view class (mx.addon.main_view) that shows, in a tab, the
 * addresses starting with or matching its URL pattern (mx.addon.main_view.url). The pattern is
 * also the address that opens the add-on. The tab hosting the view is the top-level class
 * TabViewExPoint$BrowserClientViewWrapper.
 */
public class TabViewExPoint extends AddonExPoint {
	private final String urlPattern;

	TabViewExPoint(AndroidAddon addon, String viewClassName, String urlPattern) {
		super(addon, "main_view", viewClassName);
		this.urlPattern = urlPattern;
	}

	public String getViewClassName() {
		return getValue();
	}

	public String getUrlPattern() {
		return urlPattern;
	}
}
