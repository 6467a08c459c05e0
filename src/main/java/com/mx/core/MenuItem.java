package com.mx.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One entry of an MxPopupMenu: an id (a menu item id or a search engine id), a title and an icon. */
public class MenuItem {
	private final int id;
	CharSequence title;
	private int iconRes;
	private Drawable icon;

	MenuItem(int id, CharSequence title, int iconRes, Drawable icon) {
		this.id = id;
		this.title = title;
		this.iconRes = iconRes;
		this.icon = icon;
	}

	public int getItemId() {
		return id;
	}

	public int getId() {
		return id;
	}

	public void setIcon(int resId) {
		iconRes = resId;
		icon = null;
	}

	Drawable getIcon(Context context) {
		if (icon == null && iconRes != 0) {
			icon = context.getResources().getDrawable(iconRes);
		}
		return icon;
	}
}
