package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.R;

/** The refresh/stop button: while a page loads it sends the stop command, otherwise refresh, to the panel's controller. */
final class RefreshIconClickListener implements View.OnClickListener {
	final AddressPanel panel;

	RefreshIconClickListener(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View view) {
		if (panel.listener != null) {
			panel.listener.handleCommand(panel.getState() == 1 ? R.id.addr_stop : R.id.addr_refresh, view);
		}
	}
}
