package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.statistics.StatisticsReporter;

final class AddressEditorClickListener
    implements View.OnClickListener
{

	final AddressPanel panel;

	AddressEditorClickListener(AddressPanel addresspanel)
	{
		super();
		panel = addresspanel;
	}

	/**
	 * A tap on the editor records the click and hides the read mode button.
	 */
	public final void onClick(View view)
	{
		AddressPanel.recordAddressMenuClick();
		StatisticsReporter.getInstance().record("address_editor");
		panel.readModeButton.setVisibility(View.GONE);
	}
}
