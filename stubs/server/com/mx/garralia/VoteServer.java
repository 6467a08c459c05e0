// Stand-in for the browser's vote status service (mm.browser-cn.example /mxbrowser/vote.php): whether each device has answered the rate-the-app dialog.
package com.mx.garralia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a vote status by device: GET vote.php?imei=I answers the device's status ("0" until one is
 * set: not voted); GET vote.php?imei=I&amp;status=S sets it (the browser sends 1 when the dialog is
 * answered) and answers "ok". It is served on the configuration server's host, so it is added to that
 * HttpServer (ConfigServer.getHttpServer()).
 */
public class VoteServer {
	private final Map<String, String> statuses = new HashMap<String, String>();

	public VoteServer(HttpServer server) {
		server.createContext("/mxbrowser/vote.php", new HttpHandler() {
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

	/** The device's status, or null when none was set. */
	public synchronized String getStatus(String imei) {
		return statuses.get(imei);
	}

	public synchronized void setStatus(String imei, String status) {
		statuses.put(imei, status);
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String imei = query.get("imei");
		if (imei == null) {
			ex.sendResponseHeaders(400, -1);
			return;
		}
		String reply;
		synchronized (this) {
			if (query.containsKey("status")) {
				statuses.put(imei, query.get("status"));
				reply = "ok";
			} else {
				reply = statuses.containsKey(imei) ? statuses.get(imei) : "0";
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
