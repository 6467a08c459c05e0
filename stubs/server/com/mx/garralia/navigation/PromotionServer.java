// Stand-in for the promotion (ad) service that PromotionManager queries (promotions.{com|cn}.example /promotion/query.php) and for the promotion icons it names.
package com.mx.garralia.navigation;

import com.mx.garralia.StandInServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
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
public class PromotionServer extends StandInServer {
	private final Map<Integer, JSONObject> promotions = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, byte[]> icons = new LinkedHashMap<Integer, byte[]>();

	/** ssl null: plain HTTP. */
	public PromotionServer(String address, int port, SSLContext ssl) throws IOException {
		super(address, port, ssl, "/");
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

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/promotion/query.php")) {
			json(ex, 200, list(address(ex)));
		} else if (path.startsWith("/promotion/icon/") && path.endsWith(".png")) {
			found(ex, "image/png", icon(path.substring("/promotion/icon/".length(), path.length() - ".png".length())));
		} else {
			ex.sendResponseHeaders(404, -1);
		}
	}

	private synchronized String list(String base) {
		try {
			JSONArray array = new JSONArray();
			for (JSONObject p : promotions.values()) {
				JSONObject copy = new JSONObject(p.toString());
				if (icons.get(p.getInt("id")) != null) {
					copy.put("icon", base + "/promotion/icon/" + p.getInt("id") + ".png");
				}
				array.put(copy);
			}
			return array.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized byte[] icon(String id) {
		return icons.get(number(id));
	}
}
