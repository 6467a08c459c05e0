package com.mx.garralia;

import android.app.Activity;
import android.content.Intent;

/**
 * Task that opens VoteDialogActivity, but only when the check on the given activity returns true.
 */
final class VoteDialogLauncher implements Runnable {
	final VoteDialogHelper helper;
	final Activity activity;

	VoteDialogLauncher(VoteDialogHelper that, Activity act) {
		this.helper = that;
		this.activity = act;
	}

	@Override
	public final void run() {
		if (VoteDialogActivity.access$5300(this.activity)) {
			Intent intent = new Intent(this.activity, VoteDialogActivity.class);
			// NEW_TASK lets the activity start even when the caller's context has no task of its
			// own.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.activity.startActivity(intent);
		}
	}
}
