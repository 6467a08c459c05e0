package com.mx.garralia.bookmark;

import android.view.View;

/** The return button: the same steps back as the back key (search, parent folder, leave). */
final class ReturnButtonListener implements View.OnClickListener {
	final BookmarkItemView view;

	ReturnButtonListener(BookmarkItemView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.clientView.goBack();
	}
}
