package com.mx.garralia.cloud;

import org.json.JSONObject;

/** The push server's answer to a request: which request ("ClientBinding", "HeartBeat") and its code ("0" ok). */
public final class ResultNotify {
	public final String type;
	public final String code;

	public ResultNotify(JSONObject data) {
		type = data.optString("type");
		code = data.optString("code");
	}
}
