package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.view.View;

/** The add button: opens the edit view for a new bookmark in the current folder. */
final class AddButtonListener implements View.OnClickListener {
	final BookmarkItemView view;

	AddButtonListener(BookmarkItemView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("new", true);
		bundle.putLong("parent", BookmarkClientView.currentFolderId);
		BookmarkActivity activity = (BookmarkActivity) view.clientView.getActivity();
		activity.getViewManager().pushView(activity.createEditView(bundle));
	}
}
