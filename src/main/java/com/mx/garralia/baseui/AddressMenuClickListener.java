/*
 * Handles taps on the address menu button. After recording a UI statistic, ten-inch tablets pass a
 * command to the panel's listener. Other devices build the address menu, give it its background
 * and show it anchored at the tapped view.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.statistics.StatisticsManager;

final class AddressMenuClickListener
    implements View.OnClickListener
{

	final AddressPanel panel;

	AddressMenuClickListener(AddressPanel addresspanel)
	{
		super();
		panel = addresspanel;
	}

	public final void onClick(View view)
	{
	    StatisticsManager.getInstance().recordUiButton(2, 7);
	    AppEnvironment.getInstance();
	    if(AppEnvironment.isTablet10())
	    {
	        panel.listener.handleCommand(32925, null);
	    }
	    else
	    {
    		panel.initAddressMenu();
    		(panel.addrMenu).setBackground(R.drawable.cf_menu_bg);
    		(panel.addrMenu).show(view);
	    }
	}
}
