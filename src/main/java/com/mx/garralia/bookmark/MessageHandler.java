package com.mx.garralia.bookmark;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands the cursors loaded in the background (what = 1) to the list's adapter on the main thread. */
final class MessageHandler extends Handler {
	final BookmarkClientView view;

	MessageHandler(BookmarkClientView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			view.adapter.changeCursor((Cursor) msg.obj);
		}
	}
}
