// Stand-in for the recommended-sites service that the quick-dial add screen pages through (apps.example /webapp/getapp.php) and for the site icons it names.
package com.mx.garralia.navigation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the sites it holds, in the order they were added, a page at a time: GET getapp.php?page=N
 * (from 1) answers {"content": [sites of page N], "nextpage": whether a page follows}, each site as
 * {appname, description, categorytitle, isnew, iscommend, icon, url} with the url percent-encoded
 * and the icon an address on this server (/webapp/icon/INDEX.png) that serves the icon given.
 */
public class RecommendedSitesServer {
	public static final int PAGE_SIZE = 10;

	private final HttpServer server;
	private final List<JSONObject> sites = new ArrayList<JSONObject>();
	private final List<byte[]> icons = new ArrayList<byte[]>();

	public RecommendedSitesServer(String address, int port) throws IOException {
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

	/** Adds a site that the server lists from now on; icon is its PNG (or null: none). */
	public synchronized void add(String name, String url, String description, String category, boolean isNew,
			boolean recommended, byte[] icon) {
		try {
			JSONObject site = new JSONObject();
			site.put("appname", name);
			site.put("url", url);
			site.put("description", description);
			site.put("categorytitle", category);
			site.put("isnew", isNew ? 1 : 0);
			site.put("iscommend", recommended ? 1 : 0);
			sites.add(site);
			icons.add(icon);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/webapp/getapp.php")) {
			int page;
			try {
				page = Integer.parseInt(parseQuery(ex.getRequestURI().getRawQuery()).get("page"));
			} catch (NumberFormatException e) {
				page = 0;
			}
			if (page < 1) {
				ex.sendResponseHeaders(400, -1);
				return;
			}
			send(ex, 200, "application/json; charset=UTF-8",
					page(page, ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/webapp/icon/") && path.endsWith(".png")) {
			byte[] icon = icon(path.substring("/webapp/icon/".length(), path.length() - ".png".length()));
			if (icon == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				send(ex, 200, "image/png", icon);
			}
		} else {
			ex.sendResponseHeaders(404, -1);
		}
	}

	synchronized String page(int page, String host) {
		try {
			JSONArray content = new JSONArray();
			int end = Math.min(sites.size(), page * PAGE_SIZE);
			for (int i = (page - 1) * PAGE_SIZE; i < end; i++) {
				JSONObject site = new JSONObject(sites.get(i).toString());
				site.put("url", URLEncoder.encode(site.getString("url"), "UTF-8").replace("+", "%20"));
				if (icons.get(i) != null) {
					site.put("icon", "http://" + host + "/webapp/icon/" + i + ".png");
				}
				content.put(site);
			}
			JSONObject reply = new JSONObject();
			reply.put("content", content);
			reply.put("nextpage", sites.size() > page * PAGE_SIZE);
			return reply.toString();
		} catch (JSONException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized byte[] icon(String index) {
		try {
			int i = Integer.parseInt(index);
			return i >= 0 && i < icons.size() ? icons.get(i) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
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
