package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.R;

/** The read mode button (shown by setReadModeVisible): sends the read mode command to the panel's controller. */
final class ReadModeButtonClickListener implements View.OnClickListener {
	final AddressPanel panel;

	ReadModeButtonClickListener(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View view) {
		if (panel.listener != null) {
			panel.listener.handleCommand(R.id.addr_readmode, view);
		}
	}
}
