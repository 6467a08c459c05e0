package com.mx.garralia.tabsync;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a tab of the list opens its address in a new tab; row 0 is the header. */
final class TabClickListener implements AdapterView.OnItemClickListener {
	final MxSyncTabClientView view;

	TabClickListener(MxSyncTabClientView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
		if (position > 0 && position <= view.tabs.size()) {
			view.openNewUrl(view.tabs.get(position - 1).url, true);
		}
	}
}
