package com.mx.garralia.messagebox;

import android.view.View;

/** The close button of the message bar: takes the bar away without sending its intent. */
final class SimpleMessageBoxCloseListener implements View.OnClickListener {
	final SimpleMessageBox box;

	SimpleMessageBoxCloseListener(SimpleMessageBox box) {
		this.box = box;
	}

	@Override
	public void onClick(View v) {
		box.dismiss();
	}
}
