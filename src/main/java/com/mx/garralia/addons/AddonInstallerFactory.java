package com.mx.garralia.addons;

import android.app.Activity;

import com.mx.core.MxPopupMenu;

import java.util.Map;

/** The browser's ways into the installed add-ons, by package name or by menu. */
public final class AddonInstallerFactory {

	/** The installer of an add-on that has something to open, else null. */
	public static AddonInstaller getInstaller(String pkg) {
		AndroidAddon addon = AddonManager.getInstance().find(pkg);
		return addon != null && addon.canAddToNavigation() ? addon : null;
	}

	public static AddonEntry createEntry(String pkg) {
		return AddonManager.getInstance().find(pkg);
	}

	/** The add-on's first ex-point (its main_view, when it has one), or null. */
	public static AddonExPoint loadExPoint(String pkg) {
		AndroidAddon addon = AddonManager.getInstance().find(pkg);
		return addon == null || addon.points.isEmpty() ? null : addon.points.get(0);
	}

	/** Adds the add-ons' items for the menu (key: c_menu_link, c_menu_image ...). */
	public static void notifyContextMenu(MxPopupMenu menu, String key) {
		AddonMenuHelper.addMenuItems(menu, key);
	}

	/** Passes a chosen menu item, with what it was chosen on, to the add-on that added it. */
	public static boolean notifyMenuItemClick(Activity activity, int itemId, Map<String, Object> params) {
		return AddonMenuHelper.onMenuItemClick(activity, itemId, params);
	}
}
