// Stand-in for the cloud backup of quick dial and RSS subscriptions that DialRssSync uses (mm.sync-{intl|cn}.example /mxbrowser/userdata.php).
package com.mx.garralia.navigation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one data text per uid (the app's uids are md5(device id + "_DIAL") and md5(device id +
 * "_RSS"), the data Base64 of a JSON array): a form POST with uid, action=set and data stores it
 * and answers "true"; GET ?uid=..&action=get answers what is stored (empty when nothing is).
 */
public class UserDataServer {
	private final HttpServer server;
	private final Map<String, String> data = new HashMap<String, String>();

	public UserDataServer(String address, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
	}

	/** What is stored for uid, or null. */
	public synchronized String get(String uid) {
		return data.get(uid);
	}

	/** Stores data for uid, as an upload would. */
	public synchronized void put(String uid, String text) {
		data.put(uid, text);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/mxbrowser/userdata.php")) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			params.putAll(parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
		}
		String uid = params.get("uid");
		String action = params.get("action");
		if (uid == null || uid.isEmpty()) {
			ex.sendResponseHeaders(400, -1);
		} else if ("get".equals(action)) {
			String stored = get(uid);
			send(ex, stored == null ? "" : stored);
		} else if ("set".equals(action) && params.get("data") != null) {
			put(uid, params.get("data"));
			send(ex, "true");
		} else {
			ex.sendResponseHeaders(400, -1);
		}
	}

	private static void send(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}
}
