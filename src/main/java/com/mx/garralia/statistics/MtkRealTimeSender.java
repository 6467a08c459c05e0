package com.mx.garralia.statistics;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.net.HttpClient;
import com.mx.util.AesCipher;
import com.mx.util.DebugLog;

import org.json.JSONObject;

/**
 * Reports one address the browser loaded to the activation server as it happens ("n":"track"),
 * encrypted like the activation itself.
 */
final class MtkRealTimeSender extends AsyncTask<Void, Void, Void> {
	final MtkActivationTracker tracker;
	final String url;

	MtkRealTimeSender(MtkActivationTracker tracker, String url) {
		this.tracker = tracker;
		this.url = url;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject json = AppEnvironment.buildActivationJson();
			json.put("m", "mtk");
			json.put("n", "track");
			json.put("pt", "preload");
			JSONObject data = new JSONObject();
			data.put("url", url);
			data.put("clientid", AppEnvironment.deviceImei);
			data.put("aid", AppEnvironment.androidId);
			data.put("time", System.currentTimeMillis());
			json.put("data", data);
			String encoded = Uri.encode(new String(Base64.encode(AesCipher.encrypt(json.toString(), "AES_KEY_16_BYTES"),
					Base64.NO_WRAP), "UTF-8"));
			new HttpClient().send("http://activation.example/v4/enc?keyid=default&data=" + encoded, 0);
		} catch (Exception e) {
			DebugLog.logError();
		}
		return null;
	}
}
