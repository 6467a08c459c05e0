package com.mx.garralia.navigation;

import android.widget.PopupWindow;

/**
 * Makes the tablet grid's long-press menu and sets it up for the card at a position.
 */
interface PopupMenuProvider {
	PopupWindow createPopupWindow();

	void bindPosition(int position);
}
