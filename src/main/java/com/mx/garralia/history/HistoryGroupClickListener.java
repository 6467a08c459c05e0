/*
 * Opens a tapped group header directly through openNewUrl when the adapter's isItemGroup accepts
 * its position, reading the entry with getGroup.
 */
package com.mx.garralia.history;

import android.view.View;
import android.widget.ExpandableListView;

final class HistoryGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final MxHistoryClientView historyView;

	HistoryGroupClickListener(MxHistoryClientView historyClientView) {
		historyView = historyClientView;
	}

	@Override
	public final boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Stays false for other groups so the list expands or collapses them as usual.
		boolean handled = false;
		if (historyView.adapter.isItemGroup(groupPosition)) {
			HistoryItem item = (HistoryItem) historyView.adapter.getGroup(groupPosition);
			historyView.openNewUrl(item.url, true);
			handled = true;
		}

		return handled;
	}

}
