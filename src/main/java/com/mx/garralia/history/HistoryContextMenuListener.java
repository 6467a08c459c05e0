/*
 * Builds and handles the long-press menu of the history list. onCreateMxContextMenu inflates the
 * history menu only for child rows and for group rows whose position the adapter's isItemGroup
 * accepts, and returns whether it did. onMxMenuItemClick then resolves the pressed row to a
 * HistoryItem and, by menu id, broadcasts a background open, queues a delete task, opens
 * BookmarkActivity with the page's URL and title, or adds the page to quick dial. Both methods
 * read the shared adapter of the owning MxHistoryClientView.
 */
package com.mx.garralia.history;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.navigation.NavigationHelper;
import com.mx.core.AppBroadcaster;
import com.mx.core.CoreHelper;
import com.mx.core.MxPopupMenu;
import com.mx.core.MxMenuInflater;
import com.mx.core.MenuItem;
import com.mx.core.MxMenuListener;

final class HistoryContextMenuListener implements
		MxMenuListener {
	final MxHistoryClientView historyView;

	HistoryContextMenuListener(MxHistoryClientView historyClientView) {
		historyView = historyClientView;
	}

	@Override
	public final void onMxMenuItemClick(MenuItem item,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		// Menu info of any other type is ignored, so the click does nothing.
		if (menuInfo instanceof ExpandableListContextMenuInfo) {
			ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
			int groupPos = ExpandableListView
					.getPackedPositionGroup(info.packedPosition);
			int childPos = ExpandableListView
					.getPackedPositionChild(info.packedPosition);
			HistoryItem historyItem;

			// getPackedPositionChild gives -1 when the pressed row is a group header;
			// onCreateMxContextMenu only offers the menu on such a header when it is an item
			// group, so that row is read with getGroup.
			if (childPos != -1) {
				historyItem = (HistoryItem) historyView.adapter.getChild(
						groupPos, childPos);
			} else {
				historyItem = (HistoryItem) historyView.adapter.getGroup(groupPos);
			}

			switch (item.getItemId()) {
			case R.id.history_menu_open_background: {
				Toast.makeText(historyView.context,
						R.string.opened_background_new_window,
						Toast.LENGTH_LONG).show();
				// The page is not opened here; an intent carrying the URL and a fixed appid is
				// sent through AppBroadcaster after the toast.
				Intent i = new Intent("com.mx.garralia.OPEN_BG_IN_NEW");
				i.putExtra("url", historyItem.url);
				i.putExtra(
						"appid",
						"com.mx.garralia.local");
				AppBroadcaster.getInstance().send(i);
				break;
			}
			case R.id.history_menu_delete:
				// The delete runs as a posted DeleteHistoryTask keyed by the row id; prepare
				// precedes every CoreHelper post or execute shown in this package.
				CoreHelper.prepare();
				CoreHelper.post(new DeleteHistoryTask(historyView, historyItem.id));
				break;
			case R.id.history_menu_add_bookmark: {
				Intent intent = new Intent();
				intent.setClass(historyView.getActivity(),
						BookmarkActivity.class);
				intent.putExtra("new", true);
				intent.putExtra("url", historyItem.url);
				intent.putExtra("title", historyItem.title);
				historyView.getActivity().startActivity(intent);
				break;
			}
			case R.id.history_menu_quick_dial:
				NavigationHelper.add(historyView.getContext(),
						historyItem.title, historyItem.url);
				break;
			}
		}
	}

	@Override
	public final boolean onCreateMxContextMenu(MxPopupMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		// Stays false for rows that get no menu and for menu info of another type.
		boolean result = false;

		if (menuInfo instanceof ExpandableListContextMenuInfo) {
			ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
			boolean isHistoryItem = false;
			MxMenuInflater inflater = new MxMenuInflater(
					historyView.getContext());

			int type = ExpandableListView.getPackedPositionType(info.packedPosition);
			if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == type) {
				isHistoryItem = true;
			} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				int groupPos = ExpandableListView
						.getPackedPositionGroup(info.packedPosition);
				// A group header gets the menu only when isItemGroup accepts it, the same test
				// HistoryGroupClickListener uses to open such a header directly.
				if (historyView.adapter.isItemGroup(groupPos)) {
					isHistoryItem = true;
				}
			}

			if (isHistoryItem) {
				inflater.inflate(R.xml.history_contextmenu, menu);
				result = true;
			}
		}

		return result;
	}

}
