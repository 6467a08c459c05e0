package com.mx.core;

import android.view.ContextMenu;
import android.view.View;

/**
 * The owner of a long-press menu: fills the menu for the pressed view (returning false, or adding
 * nothing, shows no menu) and then gets the chosen item.
 */
public interface MxMenuListener extends MenuItemClickListener {

	boolean onCreateMxContextMenu(MxPopupMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);
}
