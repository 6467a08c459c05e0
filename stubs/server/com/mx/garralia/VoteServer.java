// Stand-in for the browser's vote status service (mm.browser-cn.example /mxbrowser/vote.php): whether each device has answered the rate-the-app dialog.
package com.mx.garralia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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
		StandInServer.handle(server, "/mxbrowser/vote.php", this::serve);
	}

	/** The device's status, or null when none was set. */
	public synchronized String getStatus(String imei) {
		return statuses.get(imei);
	}

	public synchronized void setStatus(String imei, String status) {
		statuses.put(imei, status);
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> query = StandInServer.form(ex.getRequestURI().getRawQuery());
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
		StandInServer.reply(ex, 200, "text/plain; charset=UTF-8", reply);
	}
}
