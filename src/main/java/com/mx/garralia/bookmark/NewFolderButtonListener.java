package com.mx.garralia.bookmark;

import android.os.Bundle;
import android.view.View;

/** The new-folder button: opens the edit view for a new folder in the current folder. */
final class NewFolderButtonListener implements View.OnClickListener {
	final BookmarkItemView view;

	NewFolderButtonListener(BookmarkItemView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("new", true);
		bundle.putBoolean("isFolder", true);
		bundle.putLong("parent", BookmarkClientView.currentFolderId);
		BookmarkActivity activity = (BookmarkActivity) view.clientView.getActivity();
		activity.getViewManager().pushView(activity.createEditView(bundle));
	}
}
