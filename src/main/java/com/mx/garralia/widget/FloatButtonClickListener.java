package com.mx.garralia.widget;

import android.view.View;

/** Passes a tap on the float button to the button's listener. */
final class FloatButtonClickListener implements View.OnClickListener {
	final FloatButton button;

	FloatButtonClickListener(FloatButton button) {
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		if (button.listener != null) {
			button.listener.onClick(v);
		}
	}
}
