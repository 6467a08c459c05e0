package com.mx.garralia.addons;

import android.graphics.Bitmap;

/** An add-on of a particular kind built on an installed add-on (addon), which answers for it. */
public abstract class AddonWrapper extends Addon {
	protected Addon addon;

	@Override
	public String getPackageName() {
		return addon.getPackageName();
	}

	@Override
	public String getTitle() {
		return addon.getTitle();
	}

	@Override
	public Bitmap getIcon() {
		return addon.getIcon();
	}

	@Override
	public int getVersionCode() {
		return addon.getVersionCode();
	}

	@Override
	public String getVersionName() {
		return addon.getVersionName();
	}

	@Override
	public AddonInfo getAddonInfo() {
		return addon.getAddonInfo();
	}

	@Override
	public boolean canAddToNavigation() {
		return addon.canAddToNavigation();
	}

	@Override
	public void start() {
		addon.start();
	}
}
