package com.mx.garralia.messagebox;

import android.view.View;

/** The close button of the list's message bar: hides the bar without sending its intent. */
final class TopListViewMessageBoxCloseListener implements View.OnClickListener {
	final TopListViewMessageBox box;

	TopListViewMessageBoxCloseListener(TopListViewMessageBox box) {
		this.box = box;
	}

	@Override
	public void onClick(View v) {
		box.hide();
	}
}
