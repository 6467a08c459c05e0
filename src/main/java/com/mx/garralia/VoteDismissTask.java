package com.mx.garralia;

import com.mx.garralia.net.HttpClient;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.util.DebugLog;

/**
 * Reports that the rate-the-app dialog was answered (status 1 at AppEnvironment.voteStatusUrl) and
 * remembers it, so that the dialog is not offered again.
 */
final class VoteDismissTask implements Runnable {
	final VoteDialogActivity activity;

	VoteDismissTask(VoteDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PreferenceManager2.getInstance().putInt("browser_is_voted", 1);
		try {
			new HttpClient().fetch(AppEnvironment.voteStatusUrl.replace("%status%", "1"), 0);
		} catch (Exception e) {
			DebugLog.error();
		}
	}
}
