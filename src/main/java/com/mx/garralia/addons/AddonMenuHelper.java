package com.mx.garralia.addons;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.mx.core.MxPopupMenu;

import java.util.Map;

/**
 * The add-ons' items in the browser's menus: each add-on with a menu ex-point (c_menu_link,
 * c_menu_image, c_menu_addr) adds an item titled by it, with its icon. A chosen item starts the
 * add-on's activity for com.mx.garralia.addon.MENU_CLICK, with extras "key" (the menu) and what
 * the menu was opened on (url, title, imagepath, from).
 */
public final class AddonMenuHelper {
	static final String ACTION_MENU_CLICK = "com.mx.garralia.addon.MENU_CLICK";

	public static void addMenuItems(MxPopupMenu menu, String key) {
		for (AddonExPoint point : AddonManager.getInstance().getExPoints()) {
			if (point.getKey().equals(key)) {
				menu.onItemAdded(point.getValue(),
						new BitmapDrawable(Resources.getSystem(), point.getAddon().getIcon()), point.getMenuId());
			}
		}
	}

	/** False when no add-on added the item. */
	static boolean onMenuItemClick(Activity activity, int itemId, Map<String, Object> params) {
		for (AddonExPoint point : AddonManager.getInstance().getExPoints()) {
			if (point.getMenuId() == itemId && point.getKey().startsWith("c_menu_")) {
				Intent intent = new Intent(ACTION_MENU_CLICK).setPackage(point.getAddon().getPackageName());
				intent.putExtra("key", point.getKey());
				for (Map.Entry<String, Object> param : params.entrySet()) {
					if (param.getValue() != null) {
						intent.putExtra(param.getKey(), param.getValue().toString());
					}
				}
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}
}
