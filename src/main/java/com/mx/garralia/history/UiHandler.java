package com.mx.garralia.history;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Brings background changes to the history screen: what = 1 reloads the list. */
final class UiHandler extends Handler {
	static final int MSG_RELOAD = 1;

	final MxHistoryClientView view;

	UiHandler(MxHistoryClientView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_RELOAD) {
			view.reload();
		}
	}
}
