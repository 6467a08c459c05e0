package com.mx.garralia.baseui;

import android.view.ViewGroup;

import com.mx.core.MenuItem;
import com.mx.core.MxPopupMenu;

/** The address bar's function menu: a chosen item's id goes as a command to the panel's controller. */
final class AddressMenuView extends MxPopupMenu {
	final AddressPanel panel;

	AddressMenuView(AddressPanel panel, ViewGroup parent, int width) {
		super(parent, null, width);
		this.panel = panel;
	}

	@Override
	protected void onResultSelected(MenuItem item) {
		if (panel.listener != null) {
			panel.listener.handleCommand(item.getItemId(), panel);
		}
	}
}
