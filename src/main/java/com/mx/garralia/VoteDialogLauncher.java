package com.mx.garralia;

import android.app.Activity;
import android.content.Intent;

import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.util.BackgroundHelper;

/**
 * Task that opens VoteDialogActivity, but only when the check on the given activity returns true.
 * It runs at each start of the browser, so it first counts today as a day the browser was used.
 */
final class VoteDialogLauncher implements Runnable {
	final VoteDialogHelper helper;
	final Activity activity;

	VoteDialogLauncher(VoteDialogHelper helper, Activity activity) {
		this.helper = helper;
		this.activity = activity;
	}

	@Override
	public final void run() {
		countActiveDay();
		if (VoteDialogActivity.shouldShowVoteDialog(this.activity)) {
			Intent intent = new Intent(this.activity, VoteDialogActivity.class);
			// NEW_TASK lets the activity start even when the caller's context has no task of its
			// own.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.activity.startActivity(intent);
		}
	}

	/** Adds today to browser_active_total_days, once a day. */
	static void countActiveDay() {
		PreferenceManager2 prefs = PreferenceManager2.getInstance();
		String today = BackgroundHelper.formatDate("yyyyMMdd");
		if (!today.equals(prefs.getString("browser_active_last_day", ""))) {
			prefs.putString("browser_active_last_day", today);
			prefs.putInt("browser_active_total_days", prefs.getInt("browser_active_total_days", 0) + 1);
		}
	}
}
