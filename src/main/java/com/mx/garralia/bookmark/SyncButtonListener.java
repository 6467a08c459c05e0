package com.mx.garralia.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mx.garralia.account.AccountActivity;
import com.mx.melberio.AccountManager;

/** The sync button: syncs the bookmarks with the cloud; an anonymous user is sent to log in first. */
final class SyncButtonListener implements View.OnClickListener {
	final BookmarkItemView view;

	SyncButtonListener(BookmarkItemView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		Activity activity = view.clientView.getActivity();
		if (AccountManager.isCurrentAnonymous()) {
			activity.startActivity(new Intent(activity, AccountActivity.class));
			return;
		}
		view.sync = FavoritesSync.getInstance();
		view.sync.sync(activity, false);
	}
}
