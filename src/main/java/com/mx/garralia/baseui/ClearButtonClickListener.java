package com.mx.garralia.baseui;

import android.view.View;

/** The clear button: empties the address field. */
final class ClearButtonClickListener implements View.OnClickListener {
	final AddressPanel panel;

	ClearButtonClickListener(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View view) {
		panel.progressTextView.getTextView().setText("");
	}
}
