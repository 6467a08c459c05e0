/*
 * Handles a tap on an add-on list row. An installed add-on that is at least as new as the listed
 * one triggers a default command; otherwise the listed item is installed.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.AdapterView;

final class AddonItemClickListener implements AdapterView.OnItemClickListener {
	final MxAddonsListClientView view;
	AddonItemClickListener(MxAddonsListClientView clientView) {
        super();
        view = clientView;
    }

	@Override
	public final void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        // Positions count header rows, so taps on headers or past the adapter's items are ignored.
        if (position >= view.listView.getHeaderViewsCount() && position - view.listView.getHeaderViewsCount() < view.adapter.getCount()) {
        	AddonListItem item = (AddonListItem)row.getTag();
            Addon addon = AddonManager.getInstance().getAddon(item.packageName);
            // -1 marks "not installed". With installed version 5 and listed version 5 the check
            // passes; with listed version 6 the item is installed instead.
            int curVersion = -1;
            if (addon != null)
            	curVersion = addon.getVersionCode();
  
            if (curVersion >= 0 && curVersion >= item.versionCode)
                view.getActivity().handleDefaultCommand(32836, view);
            else
            if (item != null)
            	view.installItem(item, true);
        }

    }
}
