/*
 * Receives the delayed PAGE_CHANGE message that snapToPage posts and drops any PAGE_CHANGE
 * messages still queued, so overlapping snaps are handled once. It then compares the message's
 * previous page with currentPage.
 */
package com.mx.garralia.widget;

import android.os.Handler;
import android.os.Message;

final class SlidableScreenHandler extends Handler {
	final SlidableScreen screen;

	SlidableScreenHandler(SlidableScreen slidableScreen) {
		screen = slidableScreen;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case SlidableScreen.PAGE_CHANGE:
			removeMessages(SlidableScreen.PAGE_CHANGE);
			int previousScreen = message.arg1;
			if (null != screen.pageListener && previousScreen != screen.currentPage) {
				// nothing is notified once the scroll has settled
			}
			break;
		}

	}
}
