package com.mx.garralia.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user messages (usnd) from one sender that one notification counts: their type, how many, and the messages. */
final class UsndGroup {
	String type;
	/** -1 once the messages differ in type. */
	int count = 1;
	final JSONArray messages = new JSONArray();

	UsndGroup(String type, JSONObject first) {
		this.type = type;
		messages.put(first);
	}
}
