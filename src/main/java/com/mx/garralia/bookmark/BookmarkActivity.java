package com.mx.garralia.bookmark;

import android.os.Bundle;

import com.mx.core.MxActivity;
import com.mx.core.MxClientView;

/**
 * The bookmark screen: the bookmark list, and the edit view pushed over it to add or edit a
 * bookmark or folder. Started with the extras new=true, url and title (from a page or the
 * history), it opens the edit view for that new bookmark at once.
 */
public class BookmarkActivity extends MxActivity<MxClientView> {
	private BookmarkClientView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new BookmarkClientView(this);
		getViewManager().addTab(listView, true);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean("new")) {
			getViewManager().pushView(createEditView(extras));
		}
	}

	/** Closes the list's cursor. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView.adapter.changeCursor(null);
	}

	/** The edit view for the arguments (see BookmarkEditView). */
	public MxClientView createEditView(Bundle args) {
		return new BookmarkEditView(this, args);
	}
}
