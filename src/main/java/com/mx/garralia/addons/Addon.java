package com.mx.garralia.addons;

import android.graphics.Bitmap;

/**
 * An add-on of the browser: a package the browser finds installed and hooks into its pages and
 * menus (see AddonManager), known by its package name.
 */
public abstract class Addon {

	/** The add-on's id: its package name. */
	public String getId() {
		return getPackageName();
	}

	public abstract String getPackageName();

	public abstract String getTitle();

	public abstract Bitmap getIcon();

	public abstract int getVersionCode();

	public abstract String getVersionName();

	public abstract AddonInfo getAddonInfo();

	/** Whether it has something to open, so that a quick-dial tile can start it. */
	public abstract boolean canAddToNavigation();

	/** Opens the add-on (its view in a new tab, or its own screen). */
	public abstract void start();
}
