/*
 * Measures a foreground session. startSession snapshots user and device fields into a new
 * SessionData, countUrl and countTab raise counters, and stopSession sends or stores the result
 * and resets state, so a stop without a prior start does nothing. A close is handed to
 * ShortLivedHttpService in an intent, with duration and counters added. Other stops are sent at
 * once through track when AppEnvironment.enabled is set; otherwise they are appended to the
 * unsend_sessions preference for UnsentSessionSender. sendTrackUrl performs the actual GET.
 */
package com.mx.garralia.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.ShortLivedHttpService;
import com.mx.garralia.cloud.MxReceiver;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.net.HttpClient;
import com.mx.core.CoreHelper;
import com.mx.core.TaskExecutor;
import com.mx.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker {

	private static SessionTracker instance = null;

	static final String tag = SessionTracker.class.getSimpleName();

	private SessionData session;
	private int urlCount = 0;
	/**
	 * Starts at 1 and is reset to 1, not 0, after each stop.
	 */
	private int tabCount = 1;

	private SessionTracker() {

	}

	public static SessionTracker getInstance() {
		if (instance == null) {
			synchronized (SessionTracker.class) {
				if (instance == null) {
					instance = new SessionTracker();
				}
			}
		}
		return instance;
	}

	public final void startSession(Activity act) {
		DebugLog.trace();
		session = new SessionData();
		session.data = gatherData(act);
		DebugLog.trace();
	}

	public final void stopSession(Activity act, String closeType) {

		String stopLog = "SessionTracker sessionStop enabled = true; closeType="
				+ closeType;
		DebugLog.trace();

		boolean isValidData = session != null && session.data != null;
		if (!isValidData) {
			return;
		}
		// 退出浏览器采用intent service传递方式，确保数据发送成功
		if ("close".equals(closeType)) {
			Intent intent = new Intent("com.mx.garralia.tracker.session");
			// Replaced by the setClass call below, so the intent goes to ShortLivedHttpService.
			intent.setClass(act, MxReceiver.class);
			try {
				// dr is the session's startTime and the current time in milliseconds, joined by a
				// colon.
				session.data.put("dr", session.startTime + ":" + System.currentTimeMillis());
				session.data.put("m", closeType);

				JSONObject data = session.data.getJSONObject("data");
				data.put("uct", urlCount);
				data.put("tct", tabCount);
				// Only close stops add dr, m, uct and tct; other stops send the data exactly as it
				// was gathered at start.
				intent.putExtra("session_data", session.data + "");

				intent.setClass(act, ShortLivedHttpService.class);
				act.startService(intent);

			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} else {
			if (AppEnvironment.enabled) {
				track(session.data.toString());
			} else {
				// Serialized now, on the calling thread, because session is cleared right after
				// this branch.
				final String dataToKeep = session.data.toString();
				CoreHelper.getInstance();
				CoreHelper.execute(new Runnable() {

					@Override
					public void run() {
						SessionTracker.keepUnsentSession(act, dataToKeep);
					}
				});
			}
		}
		// Runs even when the close branch hit a JSONException, so that session's data is
		// discarded.
		session = null;
		urlCount = 0;
		tabCount = 1;
	}

	public static void keepUnsentSession(Context context, String session) {
		String keepLog = "SessionTracker keepUnsentSessions data=" + session
				+ ";ThreadInfo=" + Thread.currentThread();
		DebugLog.trace();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A malformed stored value makes the JSONArray constructor throw, and this session is then
		// not stored.
		String storedJsonData = prefs.getString("unsend_sessions", "[]");
		try {
			JSONArray unsentSessions = new JSONArray(storedJsonData);
			unsentSessions.put(session);
			prefs.edit()
					.putString("unsend_sessions", unsentSessions.toString())
					.commit();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}

	public final void sendUnsentSessions(Context context) {
		if (AppEnvironment.enabled) {
			CoreHelper.getInstance();
			CoreHelper.post(new UnsentSessionSender(this,
					context));
		}
	}

	void track(String requestData) {
		String trackLog = "SessionTracker track data = " + requestData;
		DebugLog.trace();
		if (requestData == null) {
			DebugLog.trace();
			return;
		}
		// Sending happens off the calling thread, in SessionSendTask.
		TaskExecutor.getInstance().execute(new SessionSendTask(this,
				requestData));
	}

	public static boolean sendTrackUrl(String requestData) {

        HttpClient httpClient = new HttpClient();
        boolean returnValueBoolean = false;
		try {
			String url = "http://stats.example/v4/enc?keyid=default&data=%data%";
	        // %data% is replaced by BackgroundHelper's encoding of the JSON string.
	        url = url.replace("%data%", BackgroundHelper.encodeRequestData(requestData));
	        int returnValueCode = httpClient.get(url, 3).getStatusLine().getStatusCode();
	        // Only status 200 counts as success; any exception, a network failure included, also
	        // returns false.
	        returnValueBoolean = (returnValueCode == 200);
			String resultLog = "SessionTracker track url = " + url + ";returnValue = " +
					returnValueBoolean+ ";ThreadInfo=" + Thread.currentThread();
			DebugLog.trace();
	                
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return returnValueBoolean;

	}

	private static JSONObject gatherData(Activity act) {
		
		JSONObject data = new JSONObject();
		
		try {
			AccountManager.getInstance();
			data.put("uid", AccountManager.getCurrentUserId());
			data.put("l", AppEnvironment.language);
			data.put("sv", AppEnvironment.osRelease);
			data.put("pn", AppEnvironment.channelId);
			data.put("d", AppEnvironment.deviceId());
			data.put("version", AppEnvironment.appVersion);
			data.put("pt", "duration");
			data.put("browser", "webkit");
			data.put("clientid", AppEnvironment.deviceImei);

			JSONObject subData = new JSONObject();
			subData.put("resolution", BackgroundHelper.getResolution(act));
			subData.put("eqmodel", AppEnvironment.deviceModel);
			subData.put("aid", AppEnvironment.androidId);
		
			data.put("data", subData);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		
		String gatherLog = "SessionTrakcer gatherData = " + data;
		DebugLog.trace();
		return data;
	}

	public final void countUrl() {
		urlCount++;
		String countLog = "countUrls=" + urlCount;
		DebugLog.trace();
	}

	public final void countTab() {
		tabCount++;
		String countLog = "countTabs = " + tabCount;
		DebugLog.trace();
	}
}
