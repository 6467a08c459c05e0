package com.mx.garralia.statistics;

import android.os.AsyncTask;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.util.DebugLog;

import org.json.JSONObject;

/**
 * Tells the statistics server the install referrer of a first install ("pt":"referrer"), in the
 * encrypted form of the other reports.
 */
final class ReferrerReportTask extends AsyncTask<Void, Void, Void> {
	final PlayCampaignReceiver receiver;
	final String referrer;

	ReferrerReportTask(PlayCampaignReceiver receiver, String referrer) {
		this.receiver = receiver;
		this.referrer = referrer;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject json = AppEnvironment.buildActivationJson();
			json.put("pt", "referrer");
			JSONObject data = new JSONObject();
			data.put("referrer", referrer);
			data.put("clientid", AppEnvironment.deviceImei);
			data.put("aid", AppEnvironment.androidId);
			json.put("data", data);
			new HttpClient().send("http://stats.example/v4/enc?keyid=default&data="
					+ BackgroundHelper.encodeRequestData(json.toString()), 3);
		} catch (Exception e) {
			DebugLog.logError();
		}
		return null;
	}
}
