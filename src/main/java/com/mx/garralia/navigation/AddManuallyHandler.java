/*
 * Handles the results of a manual quick-dial add on the handler's thread. Code 0 shows a success
 * toast, records the addition, flags dials for upload and finishes the activity. Code 1 only shows
 * an "already in quick dial" toast, and any other code does nothing.
 */
package com.mx.garralia.navigation;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.R;

final class AddManuallyHandler extends Handler {
	
	final QuickDialAddManuallyFragment fragment;
	
	AddManuallyHandler(QuickDialAddManuallyFragment fragment) {
		this.fragment = fragment;
	}

    @Override
    public final void handleMessage(Message message) {
    	int what = message.what;
    	if(0 == what) {
    		QuickDialAddManuallyFragment.showToast(fragment.getActivity(), R.string.toast_added_to_quickdial_success);
            NavigationHelper.onQuickDialAdded();
            DialRssSync.getInstance().setNeedUploadDial(true);
            fragment.getActivity().finish();
    	} else if(1 == what) {
    		QuickDialAddManuallyFragment.showToast(fragment.getActivity(), R.string.toast_already_in_quickdial);
    	}
    	super.handleMessage(message);
    }
}
