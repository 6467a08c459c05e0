package com.mx.garralia.history;

import android.content.DialogInterface;

/** The cancelled "clear history": closes the question and keeps the history. */
final class CancelClearListener implements DialogInterface.OnClickListener {
	final MxHistoryClientView view;

	CancelClearListener(MxHistoryClientView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
