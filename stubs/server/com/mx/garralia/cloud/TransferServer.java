// Stand-in for the cloud transfer server (https://transfile-s.cloud.example): stores what users upload and serves it back, keeps the messages left for offline devices until they fetch them, and the user messages sent to phone numbers.
package com.mx.garralia.cloud;

import com.mx.garralia.StandInServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /file/<user>/<app>/<key>: PUT stores the body (with ?name=, which gives the content type), GET
 * serves it back (a path ending in "/" lists the keys under it as a JSON array), DELETE removes it.
 * POST /transfile/device (form): action=put leaves a message (a dsnd message's JSON) from device
 * for device "to" (empty: each of the user's other devices); action=get answers
 * {"result":0,"messages":[{app_id, user_id, message}]} with the messages the device has not had,
 * which it then has had. POST /transfile/user (form action=send, to=numbers, nickname, type, link,
 * message) keeps a user message for each number, which GET /transfile/user?number= serves back.
 * Keys are not checked.
 */
public class TransferServer extends StandInServer {

	/** A message left for offline devices. */
	private static final class Offline {
		String user;
		String from;
		String to;
		String message;
		final Set<String> fetchedBy = new HashSet<String>();
	}

	private final Map<String, byte[]> files = new TreeMap<String, byte[]>();
	private final Map<String, String> names = new HashMap<String, String>();
	private final List<Offline> offline = new ArrayList<Offline>();
	private final Map<String, JSONArray> mailboxes = new HashMap<String, JSONArray>();

	public TransferServer(String address, int port, SSLContext ssl) throws IOException {
		super(address, port, ssl, "/");
	}

	/** What is stored under user/app/key, or null. */
	public synchronized byte[] file(String user, String app, String key) {
		return files.get(user + "/" + app + "/" + key);
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if (path.startsWith("/file/")) {
			String id = path.substring("/file/".length());
			if ("PUT".equals(method)) {
				files.put(id, ex.getRequestBody().readAllBytes());
				String name = query(ex).get("name");
				names.put(id, name == null ? "" : name);
				reply(ex, 200, "application/json", "{\"result\":0}");
			} else if ("DELETE".equals(method)) {
				boolean had = files.remove(id) != null;
				reply(ex, had ? 200 : 404, "application/json", "{\"result\":" + (had ? 0 : -1) + "}");
			} else if (id.endsWith("/")) {
				JSONArray keys = new JSONArray();
				for (String stored : files.keySet()) {
					if (stored.startsWith(id)) {
						keys.put(stored.substring(id.length()));
					}
				}
				reply(ex, 200, "application/json", keys.toString());
			} else if (files.containsKey(id)) {
				String type = URLConnection.guessContentTypeFromName(names.get(id));
				reply(ex, 200, type == null ? "application/octet-stream" : type.startsWith("text/") ? type
						+ "; charset=utf-8" : type, files.get(id));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} else if (path.equals("/transfile/device") && "POST".equals(method)) {
			reply(ex, 200, "application/json", device(form(text(ex))).toString());
		} else if (path.equals("/transfile/user") && "POST".equals(method)) {
			reply(ex, 200, "application/json", user(form(text(ex))).toString());
		} else if (path.equals("/transfile/user")) {
			JSONArray box = mailboxes.get(query(ex).get("number"));
			reply(ex, 200, "application/json", box == null ? "[]" : box.toString());
		} else {
			ex.sendResponseHeaders(404, -1);
		}
	}

	private JSONObject device(Map<String, String> f) throws Exception {
		String user = f.get("user");
		String device = f.get("device");
		if (user == null || user.length() == 0 || device == null || device.length() == 0) {
			return new JSONObject().put("result", 1);
		}
		if ("put".equals(f.get("action"))) {
			if (f.get("message") == null) {
				return new JSONObject().put("result", 1);
			}
			Offline o = new Offline();
			o.user = user;
			o.from = device;
			o.to = f.get("to") == null ? "" : f.get("to");
			o.message = f.get("message");
			offline.add(o);
			return new JSONObject().put("result", 0);
		}
		JSONArray messages = new JSONArray();
		for (Offline o : offline) {
			if (o.user.equals(user) && !o.from.equals(device) && (o.to.length() == 0 || o.to.equals(device))
					&& o.fetchedBy.add(device)) {
				messages.put(new JSONObject().put("app_id", "dsnd").put("user_id", user).put("message", o.message));
			}
		}
		return new JSONObject().put("result", 0).put("messages", messages);
	}

	private JSONObject user(Map<String, String> f) throws Exception {
		String to = f.get("to");
		if (!"send".equals(f.get("action")) || to == null || !to.matches("\\+?\\d{5,15}(,\\+?\\d{5,15})*")) {
			return new JSONObject().put("result", 1);
		}
		JSONObject message = new JSONObject().put("action", "send").put("nickname", String.valueOf(f.get("nickname")))
				.put("type", String.valueOf(f.get("type"))).put("link", String.valueOf(f.get("link")))
				.put("message", f.get("message") == null ? "" : f.get("message"));
		for (String number : to.split(",")) {
			mailboxes.computeIfAbsent(number, n -> new JSONArray()).put(message);
		}
		return new JSONObject().put("result", 0);
	}
}
