/*
 * Decides whether to report app activation for today and then starts the upload. getInstance
 * refreshes the shared today string on every call, and the enable flag is read once, at
 * construction. sendActivation decides from activationDays, a list of date-plus-suffix entries,
 * and first hands off to ActivationLoadTask while that list is null. buildRequestData builds the
 * encrypted payload and recordActivation stores today's entry; neither is called inside this
 * class.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.util.AesCipher;
import com.mx.util.DebugLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationTracker {

	private static ActivationTracker instance = null;

	/**
	 * Static and set only by the constructor from the flag_ule88 default preference; any value
	 * other than "enabled", ignoring case, disables sending.
	 */
	private static boolean enabled = false;

	final String tag = ActivationTracker.class.getSimpleName();

	private final int typeNone = 0;
	private final int typeWithoutImsi = 1;
	private final int typeWithImsi = 2;

	private final String vzSuffixKey = "_vz_s";
	private final String vznSuffixKey = "vzn_s";

	private final String activationDaysKey = "activitation_days";
	private String imsi;
	/**
	 * Static date string in yyyyMMdd form, refreshed on every getInstance call.
	 */
	static String today;

	/**
	 * Semicolon-terminated entries, each a date followed by _vz_s or vzn_s; null until it is
	 * loaded.
	 */
	String activationDays;

	private final String encryptionKey = "AES_KEY_PLACEHOLDER";

	String reportUrl = "http://stats.example/v4/enc?keyid=default&data=%data%";

	// 记录当天已发送的激活类型
	static void recordActivation(ActivationTracker tracker, Context context, int sendDataType) {
		// Only the with-IMSI type gets _vz_s; every other value, typeNone included, gets vzn_s.
		String suffix = tracker.typeWithImsi == sendDataType ? "_vz_s" : "vzn_s";
		String entry = today + suffix + ";";
		// Removing an identical entry before appending keeps one entry per day and suffix and
		// moves it to the end. activationDays must already be non-null here.
		tracker.activationDays = tracker.activationDays.replace(entry, "") + entry;
		boolean commit = PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("activitation_days", tracker.activationDays).commit();
		String commitLog = "write to preference result = " + commit;
		DebugLog.trace();
	}

	private ActivationTracker(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		enabled = "enabled".equalsIgnoreCase(prefs.getString("flag_ule88",
				"disabled"));
	}

	/**
	 * Double-checked creation; only the first caller's context is used to read the flag.
	 */
	public static ActivationTracker getInstance(Context context) {

		today = BackgroundHelper.formatDate("yyyyMMdd");

		if (instance == null) {
			synchronized (ActivationTracker.class) {
				if (instance == null) {
					instance = new ActivationTracker(context);
				}
			}
		}
		return instance;
	}

	public final void sendActivation(Context context) {
		String enableLog = "ActivationTracker enableFalg = " + enabled;
		DebugLog.trace();
		if (!enabled) {
			return;
		}

		AppEnvironment.getInstance();
		imsi = AppEnvironment.readSimSerial(context);
		DebugLog.trace();
		if (activationDays == null) {
			// Nothing is sent on this call; the load task takes over.
			new ActivationLoadTask(this, context).execute(new Void[0]);
		} else {
			int sendDataType = typeNone;

			// An entry for today with either suffix means nothing is sent.
			if (!activationDays.contains(today)) {
				if (TextUtils.isEmpty(imsi)) {
					sendDataType = typeWithoutImsi;
				} else {
					sendDataType = typeWithImsi;
				}
			}
			String typeLog = "ActivationTracker sendDataType " + sendDataType;
			DebugLog.trace();

			boolean shouldSendData = true;

			if (sendDataType == typeNone) {
				shouldSendData = false;
			} else if (sendDataType == typeWithImsi) {
				// Each replacement adds one character, so the length difference counts _vz_s
				// entries; with three such entries the difference is 3, which is below 10, so
				// sending goes ahead.
				int activeCountWithVZ = activationDays.replace(vzSuffixKey,
						vzSuffixKey + "|").length();
				int activeCountWithNVZ = activationDays.length();
				shouldSendData = (activeCountWithVZ - activeCountWithNVZ < 10);
			} else {
				int activeCountWithVZN = activationDays.replace(vznSuffixKey,
						vznSuffixKey + "|").length();
				int activeCountWithNVZN = activationDays.length();
				shouldSendData = (activeCountWithVZN - activeCountWithNVZN < 10);
			}

			String sendLog = "ActivationTracker shouldSendData = "
					+ shouldSendData;
			DebugLog.trace();

			if (shouldSendData) {
				DebugLog.trace();
				new StatisticsUploadTask(this, context, sendDataType).execute(new Void[0]);
			} else {
				DebugLog.trace();
			}
		}
	}

	/**
	 * The outer object uses short keys, and the nested data object carries the device identifiers.
	 * The IMSI is filled in only for the with-IMSI type and is an empty string otherwise.
	 */
	final String buildRequestData(Context context, int sendDataType) {
		JSONObject jo = new JSONObject();
		try {
			AppEnvironment.getInstance().init(context);
			AppEnvironment.getInstance();
			jo.put("l", AppEnvironment.localeTagOf(context));
			jo.put("sv", AppEnvironment.osVersion);
			jo.put("pn", AppEnvironment.channelId);
			jo.put("d", CloudUtils.getDeviceId());

			JSONObject data = new JSONObject();
			data.put("app_location",
					BackgroundHelper.getAppLocation(context));
			data.put("local_mac_address", AppEnvironment.wifiMacAddress);
			data.put("aid", AppEnvironment.androidId);
			if (typeWithImsi == sendDataType) {
				data.put("imsi", imsi);
			} else {
				data.put("imsi", "");
			}
			data.put("clientid", AppEnvironment.deviceImei);

			jo.put("data", data);
			jo.put("m", "loop");
			jo.put("pt", "firstconn");
			jo.put("br", "");
			jo.put("n", "");
			jo.put("o", "");
			jo.put("dt", "oc");
			jo.put("browser", "");
			AppEnvironment.getInstance();
			jo.put("version", AppEnvironment.versionNameOf(context));

			String requestLog = "ActivationTracker prepareRequestData" + jo;
			DebugLog.trace();
		} catch (JSONException ex) {
			// A JSON error leaves the object partly filled, and that partial object is still
			// encrypted below.
			ex.printStackTrace();
		}
		String encodedData = null;
		try {
			byte[] encryptedData = AesCipher.encrypt(jo.toString(),
					encryptionKey);
			// The AES output is Base64-encoded without line breaks, then URI-encoded so it can go
			// into a query string.
			byte[] data = Base64.encode(encryptedData, Base64.NO_WRAP);
			encodedData = new String(data, "UTF-8");
			String encryptLog = "after AES encrypted = " + encodedData;
			DebugLog.trace();
			encodedData = Uri.encode(encodedData);
			String encodeLog = "after urlencode =" + encodedData;
			DebugLog.trace();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Returns null if encryption or encoding throws.
		return encodedData;
	}
}
