/*
 * Parses a notification whose message key holds JSON-encoded text with nickname, type, link and
 * message, and turns the link into a locale-specific url.
 */
package com.mx.garralia.cloud;

import com.mx.garralia.AppEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNotification {
	private final static String TAG = UserNotification.class.getSimpleName();
	public String senderUserId;
	public String url;
	public String type;
	public String postscript;

	public UserNotification(String data) throws JSONException {
		this(new JSONObject(data));
	}

	public UserNotification(JSONObject jsonObj) throws JSONException {
		// The outer and inner objects both have a message key: the outer one is reparsed here, and
		// the inner one becomes postscript.
		jsonObj = new JSONObject(jsonObj.getString("message"));
		this.senderUserId = jsonObj.getString("nickname");
		this.type = jsonObj.getString("type");
		String link = jsonObj.getString("link");
		// A country string containing "CN" appends "maxzh" to the link; any other value appends
		// "maxen".
		this.url = AppEnvironment.getInstance().getCountry().contains("CN") ? link + "maxzh" : link + "maxen";
		
		this.postscript = jsonObj.getString("message");
	}

	@Override
	public String toString() {
		return "USNDObject [ senderUserId=" + senderUserId
				+ ",url=" + url + ",type=" + type + ",postscript="
				+ postscript + "]";
	}

}
