// Stand-in for the cloud backup of quick dial and RSS subscriptions that DialRssSync uses (mm.sync-{intl|cn}.example /mxbrowser/userdata.php).
package com.mx.garralia.navigation;

import com.mx.garralia.StandInServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one data text per uid (the app's uids are md5(device id + "_DIAL") and md5(device id +
 * "_RSS"), the data Base64 of a JSON array): a form POST with uid, action=set and data stores it
 * and answers "true"; GET ?uid=..&action=get answers what is stored (empty when nothing is).
 */
public class UserDataServer extends StandInServer {
	private final Map<String, String> data = new HashMap<String, String>();
	/** The host name the last request was sent to. */
	public volatile String host;
	/** Reads asked for so far; with failReads set they are answered 503. */
	public volatile int reads;
	public volatile boolean failReads;

	public UserDataServer(String address, int port) throws IOException {
		super(address, port, null, "/");
	}

	/** What is stored for uid, or null. */
	public synchronized String get(String uid) {
		return data.get(uid);
	}

	/** Stores data for uid, as an upload would. */
	public synchronized void put(String uid, String text) {
		data.put(uid, text);
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		host = ex.getRequestHeaders().getFirst("Host");
		if (!ex.getRequestURI().getPath().equals("/mxbrowser/userdata.php")) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		Map<String, String> params = query(ex);
		if ("POST".equals(ex.getRequestMethod())) {
			params.putAll(form(text(ex)));
		}
		String uid = params.get("uid");
		String action = params.get("action");
		if (uid == null || uid.isEmpty()) {
			ex.sendResponseHeaders(400, -1);
		} else if ("get".equals(action)) {
			reads++;
			if (failReads) {
				ex.sendResponseHeaders(503, -1);
				return;
			}
			String stored = get(uid);
			reply(ex, 200, "text/plain; charset=UTF-8", stored == null ? "" : stored);
		} else if ("set".equals(action) && params.get("data") != null) {
			put(uid, params.get("data"));
			reply(ex, 200, "text/plain; charset=UTF-8", "true");
		} else {
			ex.sendResponseHeaders(400, -1);
		}
	}
}
