package com.mx.garralia.statistics;

import org.json.JSONObject;

/** One browsing session being recorded: the report being filled and when the session began (ms). */
final class SessionData {
	JSONObject data;
	final long startTime = System.currentTimeMillis();
}
