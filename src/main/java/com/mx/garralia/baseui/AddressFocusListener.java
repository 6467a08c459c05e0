/*
 * Reacts to focus changes on the address field. Losing focus refreshes the clear button with no
 * text, and gaining focus records an address-menu click. Either way, the panel's listener, if set,
 * is told the new focus state.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.util.DebugLog;

final class AddressFocusListener
    implements View.OnFocusChangeListener
{

	final AddressPanel panel;

	AddressFocusListener(AddressPanel addresspanel)
	{
		super();
		panel = addresspanel;
	}

	public final void onFocusChange(View view, boolean flag)
	{
		String s = (new StringBuilder("onFocusChange,view=")).append(view.toString()).append(",hasFocus=").append(flag).toString();
		DebugLog.info();
		if(!flag)
			panel.updateClearButton(null);
		else
			AddressPanel.recordAddressMenuClick();
		AddressPanelCallback callback = panel.getListener();
		if(callback != null)
			callback.onFocusChanged(flag);
	}
}
