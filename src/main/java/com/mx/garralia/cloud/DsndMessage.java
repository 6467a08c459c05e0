/*
 * Parses a push payload whose user_id sits at the top level and whose message key holds
 * JSON-encoded text with the remaining fields. Missing path, action, type, from_device or pending
 * throw JSONException. Absent screen_name and url become empty strings, and from_lan defaults to
 * false. appId is fixed rather than read from the payload.
 */
package com.mx.garralia.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public class DsndMessage {
	private static final String TAG = DsndMessage.class.getSimpleName();
	public String userId;
	public String path;
	public String type;
	public String fromDevice;
	public String action;
	public String appId = "dsnd";
	public String screenName;
	public int pending;
	public boolean fromLan;
	public String url;

	public DsndMessage(String data) throws JSONException {
		JSONObject jsonObj = new JSONObject(data);
		this.userId = jsonObj.getString("user_id");
		// Reassigned to the inner object, so every later key is read from the message text, not
		// the outer payload.
		jsonObj = new JSONObject(jsonObj.getString("message"));
		this.path = jsonObj.getString("path");
		this.action = jsonObj.getString("action");
		this.type = jsonObj.getString("type");
		this.fromDevice = jsonObj.getString("from_device");
		this.screenName = jsonObj.optString("screen_name");
		this.pending = jsonObj.getInt("pending");
		this.fromLan = jsonObj.optBoolean("from_lan");
		this.url = jsonObj.optString("url");
	}

	@Override
	public String toString() {
		return "DSNDObject [mUserId=" + userId
				+ ", mPath=" + path
				+ ", mType=" + type
				+ ", mFromDevice=" + fromDevice
				+ ", mAction=" + action
				+ ", mAppId=" + appId
				+ ", mScreenName=" + screenName
				+ ", mPending=" + pending
				+ ", mFromLan=" + fromLan
				+ ", mUrl=" + url
				+ "]";	
	}
}
