// Stand-in for the recommended-sites service that the quick-dial add screen pages through (apps.example /webapp/getapp.php) and for the site icons it names.
package com.mx.garralia.navigation;

import com.mx.garralia.StandInServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the sites it holds, in the order they were added, a page at a time: GET getapp.php?page=N
 * (from 1) answers {"content": [sites of page N], "nextpage": whether a page follows}, each site as
 * {appname, description, categorytitle, isnew, iscommend, icon, url} with the url percent-encoded
 * and the icon an address on this server (/webapp/icon/INDEX.png) that serves the icon given.
 */
public class RecommendedSitesServer extends StandInServer {
	public static final int PAGE_SIZE = 10;

	private final List<JSONObject> sites = new ArrayList<JSONObject>();
	private final List<byte[]> icons = new ArrayList<byte[]>();

	public RecommendedSitesServer(String address, int port) throws IOException {
		super(address, port, null, "/");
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

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/webapp/getapp.php")) {
			Integer page = number(query(ex).get("page"));
			if (page == null || page < 1) {
				ex.sendResponseHeaders(400, -1);
				return;
			}
			json(ex, 200, page(page, ex.getRequestHeaders().getFirst("Host")));
		} else if (path.startsWith("/webapp/icon/") && path.endsWith(".png")) {
			found(ex, "image/png", icon(path.substring("/webapp/icon/".length(), path.length() - ".png".length())));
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
		Integer i = number(index);
		return i != null && i >= 0 && i < icons.size() ? icons.get(i) : null;
	}
}
