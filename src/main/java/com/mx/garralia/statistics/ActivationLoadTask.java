package com.mx.garralia.statistics;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

/**
 * Reads the days on which activations were sent ("activitation_days") off the main thread, then
 * asks the tracker again, which now decides whether today's activation is sent.
 */
final class ActivationLoadTask extends AsyncTask<Void, Void, String> {
	final ActivationTracker tracker;
	final Context context;

	ActivationLoadTask(ActivationTracker tracker, Context context) {
		this.tracker = tracker;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("activitation_days", "");
	}

	@Override
	protected void onPostExecute(String days) {
		tracker.activationDays = days;
		tracker.sendActivation(context);
	}
}
