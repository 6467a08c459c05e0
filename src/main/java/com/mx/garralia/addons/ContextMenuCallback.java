package com.mx.garralia.addons;

import android.view.ContextMenu;

import com.mx.core.MenuItem;
import com.mx.core.MxPopupMenu;

/** Fills a list's long-press menu for the pressed row and acts on the chosen item. */
interface ContextMenuCallback {

	/** Returns false to show no menu. */
	boolean onCreateMenu(MxPopupMenu menu, ContextMenu.ContextMenuInfo menuInfo);

	void onMenuItemSelected(MenuItem item, ContextMenu.ContextMenuInfo menuInfo);
}
