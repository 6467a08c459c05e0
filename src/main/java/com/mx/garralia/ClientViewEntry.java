package com.mx.garralia;

import com.mx.garralia.addons.TabViewExPoint;

/**
 * A rule of the ClientViewRegistry: addresses matching the pattern are shown by the view class,
 * or by an add-on's view when the rule comes from an add-on.
 */
final class ClientViewEntry {
	final ClientViewRegistry registry;
	String viewClassName;
	String pattern;
	/** The one view of a single-instance class, once made. */
	MxBrowserClientView cachedView;
	TabViewExPoint addonPoint;

	ClientViewEntry(ClientViewRegistry registry) {
		this.registry = registry;
	}

	@Override
	public String toString() {
		return "ClientViewEntry[" + pattern + " -> " + viewClassName + (addonPoint != null ? " (add-on)" : "") + "]";
	}
}
