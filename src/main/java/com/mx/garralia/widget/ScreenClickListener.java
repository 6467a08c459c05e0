package com.mx.garralia.widget;

import android.view.View;

/**
 * Set on a SlidableScreen's plain pages so that they take the touches they get: the screen then
 * sees the whole gesture through its interception and takes it over once it turns into a drag. A
 * tap on a page does nothing else.
 */
final class ScreenClickListener implements View.OnClickListener {
	final SlidableScreen screen;

	ScreenClickListener(SlidableScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
	}
}
