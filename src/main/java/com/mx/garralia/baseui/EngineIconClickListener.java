package com.mx.garralia.baseui;

import android.view.View;

/** The search engine icon: opens the engine menu. */
final class EngineIconClickListener implements View.OnClickListener {
	final AddressPanel panel;

	EngineIconClickListener(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View view) {
		panel.showEngineMenu();
	}
}
