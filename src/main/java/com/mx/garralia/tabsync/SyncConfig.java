package com.mx.garralia.tabsync;

import com.mx.melberio.AccountManager;
import com.mx.melberio.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** The bodies of the tab list requests: who asks (this device of the logged-in user, with its key). */
final class SyncConfig {
	private static String device;
	private static String key;

	/** Takes the device and key of the user logged in now. */
	static void init() {
		UserInfo user = AccountManager.getCurrentUser();
		device = user.deviceId;
		key = AccountManager.getHashKey();
	}

	/** Asks for the version of the tabs of the user's other devices. */
	static String buildVersionRequest() {
		return request().toString();
	}

	/** Asks for a download of that version of the other devices' tabs. */
	static String buildDownloadRequest(int version) {
		JSONObject json = request();
		try {
			json.put("version", version);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	private static JSONObject request() {
		try {
			return new JSONObject().put("app", "mxa").put("device", device).put("hash_key", key);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
