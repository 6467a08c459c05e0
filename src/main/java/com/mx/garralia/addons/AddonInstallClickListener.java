/*
 * Handles a click for one add-on. If the client view reports an update, it looks up the matching
 * entry in addonItems by case-insensitive package name. It then broadcasts a message-bar intent
 * that carries a pending download action, the URL, a file name and display texts. The add-on is
 * then opened through its installer whether or not an update was announced.
 */
package com.mx.garralia.addons;

import android.content.Intent;
import android.view.View;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;

final class AddonInstallClickListener implements View.OnClickListener {

	final ExistsAddonsAdapter parent; 
	final Addon addon;
	
	AddonInstallClickListener(ExistsAddonsAdapter adapter, Addon addon) {
        super();
        this.parent = adapter;
        this.addon = addon;
    }

	@Override
	public final void onClick(View view) {
		if (parent.clientView.hasUpdate(addon)) {
			String addonId = addon.getPackageName();
        	// Both stay null if no entry matches. The broadcast then carries null extras, and the
        	// message text begins with "null".
        	String downUrl = null;
        	String filename = null;
        	int count = parent.clientView.addonItems.size();
        	for (int i = 0; i < count; i++) {
        		if (addonId.equalsIgnoreCase(parent.clientView.addonItems.get(i).packageName)) {
        			downUrl = AppEnvironment.getInstance().replaceUrlPlaceholders(parent.clientView.addonItems.get(i).downloadUrl);
        			String version = parent.clientView.addonItems.get(i).versionName;
        			// The name and version are joined by a space, so "Foo" with "1.2" gives "Foo
        			// 1.2". No ".apk" suffix is added here.
        			filename = parent.clientView.addonItems.get(i).name + " " + version;
        			break;
        		}
        	}
        	
			Intent intent = new Intent("com.mx.garralia.MX_MESSAGE_BAR");
			intent.putExtra("pending_action", "com.mx.garralia.DOWNLOAD");
			intent.putExtra("type", "broadcast");
			intent.putExtra("url", downUrl);
			intent.putExtra("filename", filename);
			intent.putExtra("cmdtext", parent.clientView.getResources().getString(R.string.addon_update));
			intent.putExtra("message", filename + parent.clientView.getResources().getString(R.string.addon_has_update));
			parent.clientView.getContext().sendBroadcast(intent);
		}
		
    	AddonInstaller installer = AddonInstallerFactory.getInstaller(addon.getPackageName());
    	if (installer != null) {
    		installer.install(parent.clientView.getActivity(), null);
    	}
	}
}
