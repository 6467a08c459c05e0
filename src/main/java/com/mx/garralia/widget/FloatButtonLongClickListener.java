package com.mx.garralia.widget;

import android.view.View;

/** Passes a long press on the float button to the button's listener. */
final class FloatButtonLongClickListener implements View.OnLongClickListener {
	final FloatButton button;

	FloatButtonLongClickListener(FloatButton button) {
		this.button = button;
	}

	@Override
	public boolean onLongClick(View v) {
		return button.listener != null && button.listener.onLongClick(v);
	}
}
