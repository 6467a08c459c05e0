/*
 * Handles messages for the address panel on the handler's thread: message 1 builds the search
 * engine menu, loads the engines and resets the engine icon, and other codes are ignored.
 */
package com.mx.garralia.baseui;

import android.os.Handler;
import android.os.Message;

final class AddressPanelHandler extends Handler
{

	final AddressPanel panel;

	AddressPanelHandler(AddressPanel addresspanel)
	{
		super();
		panel = addresspanel;
	}

	@Override
	public final void handleMessage(Message message)
	{
	    switch(message.what)
	    {
	    case 1:
	        // Repeated message 1 does nothing while engineMenu is non-null.
	        if(panel.engineMenu == null)
	        {
	            panel.initEngineMenu();
	            panel.loadSearchEngines();
	            panel.resetEngineIcon();
	        }
	        break;
	    }
	}
}
