package com.mx.core;

import android.view.ViewGroup;

/** A popup list whose chosen entry goes to the subclass's onResultSelected. */
public abstract class PopupListView extends MxPopupMenu {

	public PopupListView(ViewGroup parent, MenuItemClickListener listener, int width) {
		super(parent, listener, width);
	}

	@Override
	protected abstract void onResultSelected(MenuItem item);
}
