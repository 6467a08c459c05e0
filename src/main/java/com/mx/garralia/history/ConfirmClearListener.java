package com.mx.garralia.history;

import android.content.DialogInterface;

/** The confirmed "clear history": deletes every history row and shows the empty list. */
final class ConfirmClearListener implements DialogInterface.OnClickListener {
	final MxHistoryClientView view;

	ConfirmClearListener(MxHistoryClientView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HistoryDao.deleteAll();
		view.reload();
	}
}
