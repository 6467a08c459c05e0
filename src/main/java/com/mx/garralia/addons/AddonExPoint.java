package com.mx.garralia.addons;

/**
 * A place where an add-on hooks into the browser, declared in its package's meta-data as
 * {@code mx.addon.<key>}: "main_view" (a tab view, see TabViewExPoint) or a menu ("c_menu_link",
 * "c_menu_image", "c_menu_addr") whose value is the title of the item the add-on adds.
 */
public class AddonExPoint {
	private final AndroidAddon addon;
	private final String key;
	private final String value;

	AddonExPoint(AndroidAddon addon, String key, String value) {
		this.addon = addon;
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Addon getAddon() {
		return addon;
	}

	/** The meta-data value: a menu item's title, a view's class name. */
	String getValue() {
		return value;
	}

	/** The id of the menu item this point adds: the same for the package and key every time, and no resource id. */
	public int getMenuId() {
		return (addon.getPackageName() + "/" + key).hashCode() & 0xffffff | 0x1000000;
	}
}
