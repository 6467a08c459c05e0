package com.mx.core;

import android.graphics.drawable.Drawable;

/** Takes menu items one by one as a loader reads them. */
public interface MenuItemListener {

	void onItemAdded(String title, Drawable icon, int id);
}
