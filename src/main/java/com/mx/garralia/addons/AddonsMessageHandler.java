/*
 * Handles two message codes for the installed add-ons view. Code 100 clears the list and reloads
 * it from the "addons" resource path, and code 200 reloads the add-ons and refreshes the adapter.
 * All other codes are ignored.
 */
package com.mx.garralia.addons;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.ResourceManager;

final class AddonsMessageHandler extends Handler {
    final MxExistsAddonsClientView view;

    AddonsMessageHandler(MxExistsAddonsClientView clientView) {
        // The no-argument Handler constructor binds to the looper of the thread that creates it.
        super();
        view = clientView;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
	        case 100:
	        	view.clearList();
	            view.loadAddons(ResourceManager.getInstance().getResourcePath("addons"));
	            return;
	
	        case 200: 
	        	view.reloadAddons();
	            view.adapter.notifyDataSetChanged();
	            return;
        };
    }
}
