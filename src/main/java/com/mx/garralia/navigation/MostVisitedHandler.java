/*
 * Applies most-visited screen messages on the handler's thread. Code 123 swaps in the cursor
 * carried in obj. Code 124 and ordinary add results refresh the navigation tracker and flag dials
 * for upload. Codes -2 and -1 are the special add outcomes.
 */
package com.mx.garralia.navigation;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.util.DebugLog;

final class MostVisitedHandler extends Handler {

	final QuickDialMostVisitedFragment fragment;
	
	MostVisitedHandler(QuickDialMostVisitedFragment fragment) {
		super();
		this.fragment = fragment;
	}

    @Override
    public final void handleMessage(Message message) {
    	// This widened copy is used only by the negative-code checks below; the first two branches
    	// compare message.what directly.
    	long what = message.what;

		// refresh cursor in adapter
		if(123 == message.what) {
			String debugInfo = (new StringBuilder("handleMessage notifyDataSetChanged what=")).append(what).toString();
			DebugLog.trace();

			Cursor cursor = (Cursor)message.obj;
			fragment.adapter.changeCursor(cursor);

		} else if(124 == message.what) {
			QuickDialMostVisitedFragment.showToast(this.fragment.getActivity());
			DialRssSync.getInstance().setNeedUploadDial(true);
			NavigationTracker.invalidate();
			NavigationTracker.refresh();
			
		} else if(-2L == what)
			Toast.makeText(this.fragment.getActivity(), R.string.toast_already_in_quickdial, Toast.LENGTH_SHORT).show();
		else if(-1L != what) {
			// Any code other than 123, 124, -2 and -1 counts as a successful add, so for example 7
			// lands here, while -1 falls through with no action.
			Toast.makeText(this.fragment.getActivity(), R.string.toast_added_to_quickdial_success, Toast.LENGTH_SHORT).show();
            NavigationHelper.onQuickDialAdded();
            NavigationTracker.invalidate();
            NavigationTracker.refresh();
            DialRssSync.getInstance().setNeedUploadDial(true);
		}
    	super.handleMessage(message);
    }
	
}
