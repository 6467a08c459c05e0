package com.mx.core;

import android.view.ContextMenu;

/** Gets the item chosen in an MxPopupMenu, with the menu info of the long press that opened it (null otherwise). */
public interface MenuItemClickListener {

	void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo);
}
