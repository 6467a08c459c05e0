/*
 * Opens the history entry behind a tapped child row: reads it from the owning view's adapter by
 * group and child position and passes its URL to openNewUrl.
 */
package com.mx.garralia.history;

import android.view.View;
import android.widget.ExpandableListView;

final class HistoryChildClickListener implements
		ExpandableListView.OnChildClickListener {
	final MxHistoryClientView historyView;

	HistoryChildClickListener(MxHistoryClientView historyClientView) {
		historyView = historyClientView;
	}

	@Override
	public final boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		HistoryItem item = (HistoryItem) historyView.adapter.getChild(groupPosition,
				childPosition);
		historyView.openNewUrl(item.url, true);

		// Returning false leaves the click unconsumed for the list.
		return false;
	}

}
