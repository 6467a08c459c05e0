// Stand-in for the promotion (ad) service that PromotionManager queries (promotions.{com|cn}.example /promotion/query.php) and for the promotion icons it names.
package com.mx.garralia.navigation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain stand-in: GET /promotion/query.php (whatever the device, channel or language) answers a
 * JSON array of the promotions it holds, each {id, title, text, url, source, type, extra,
 * start_time, end_time} plus "icon", an address on this server (/promotion/icon/ID.png) when an
 * icon was given.
 */
public class PromotionServer {
	private final HttpServer server;
	private final String scheme;
	private final Map<Integer, JSONObject> promotions = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, byte[]> icons = new LinkedHashMap<Integer, byte[]>();

	/** ssl null: plain HTTP. */
	public PromotionServer(String address, int port, SSLContext ssl) throws IOException {
		InetSocketAddress bind = new InetSocketAddress(address, port);
		if (ssl != null) {
			HttpsServer https = HttpsServer.create(bind, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = https;
			scheme = "https";
		} else {
			server = HttpServer.create(bind, 0);
			scheme = "http";
		}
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

	/**
	 * Holds (or replaces) a promotion from now on. Times are "yyyy-MM-dd HH:mm:ss"; icon is a PNG
	 * or null.
	 */
	public synchronized void put(int id, String title, String text, String url, String source, int type,
			String startTime, String endTime, byte[] icon) {
		try {
			JSONObject p = new JSONObject();
			p.put("id", id);
			p.put("title", title);
			p.put("text", text);
			p.put("url", url);
			p.put("source", source);
			p.put("type", type);
			p.put("extra", "");
			p.put("start_time", startTime);
			p.put("end_time", endTime);
			promotions.put(id, p);
			icons.put(id, icon);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized void remove(int id) {
		promotions.remove(id);
		icons.remove(id);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/promotion/query.php")) {
			send(ex, "application/json; charset=UTF-8",
					list(ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/promotion/icon/") && path.endsWith(".png")) {
			byte[] icon = icon(path.substring("/promotion/icon/".length(), path.length() - ".png".length()));
			if (icon == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				send(ex, "image/png", icon);
			}
		} else {
			ex.sendResponseHeaders(404, -1);
		}
	}

	private synchronized String list(String host) {
		try {
			JSONArray array = new JSONArray();
			for (JSONObject p : promotions.values()) {
				JSONObject copy = new JSONObject(p.toString());
				if (icons.get(p.getInt("id")) != null) {
					copy.put("icon", scheme + "://" + host + "/promotion/icon/" + p.getInt("id") + ".png");
				}
				array.put(copy);
			}
			return array.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized byte[] icon(String id) {
		try {
			return icons.get(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
