package com.mx.garralia.bookmark;

import android.widget.LinearLayout;

import com.mx.core.MenuItemClickListener;
import com.mx.core.MxPopupMenu;

/**
 * The sort menu of the bookmark screen: half the screen wide, it drops down under the sort hint
 * of the search row (the tool bar height is not needed for that).
 */
final class SortMenu extends MxPopupMenu {

	SortMenu(BookmarkClientView view, LinearLayout anchor, MenuItemClickListener listener, int toolbarHeight) {
		super(anchor, listener, anchor.getResources().getDisplayMetrics().widthPixels / 2);
	}
}
