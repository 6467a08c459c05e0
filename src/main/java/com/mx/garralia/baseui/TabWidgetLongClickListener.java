package com.mx.garralia.baseui;

import android.view.View;

/** A long press on a tab of the strip closes that tab. */
final class TabWidgetLongClickListener implements View.OnLongClickListener {
	final TabWidget tabWidget;

	TabWidgetLongClickListener(TabWidget tabWidget) {
		this.tabWidget = tabWidget;
	}

	@Override
	public boolean onLongClick(View view) {
		int index = TabWidget.indexOfTab(tabWidget, view);
		if (index < 0) {
			return false;
		}
		tabWidget.removeTab(index);
		return true;
	}
}
