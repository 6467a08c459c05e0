// Stand-in for the reader's feed servers (reader.com.example, reader.cn.example): the channel list, pages of a section's items, an item's full content and its picture.
package com.mx.garralia.navigation.reader;

import com.mx.garralia.StandInServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the sections and items it holds, in the JSON the reader parses:
 * <ul>
 * <li>/sections?lang=L: the sections of the language, [{section_id, title, description, icon_url,
 * parent_id, language, sort_id}];</li>
 * <li>/items?section=S&amp;length=N&amp;id=I&amp;order=new|old&amp;summary=0|1: up to N items of
 * the section newest first, newer ("new") or older ("old") than item I (any, when I is 0), each
 * {id, title, fromuri, info, updated (s), creator[, icon]}; with summary 1 info is only the
 * item's opening (its first paragraph);</li>
 * <li>/detail?id=I&amp;section=S: that item, with section_id and its whole info;</li>
 * <li>/icon/I: the item's picture.</li>
 * </ul>
 * Item ids count up from 1 across sections in the order items are added; "updated" is when.
 */
public class FeedServer extends StandInServer {
	private static class Section {
		String id;
		String title;
		String parentId;
		String iconUrl;
		String language;
		int sortId;
	}

	private static class Item {
		int id;
		String sectionId;
		String title;
		String info;
		String creator;
		String fromUri;
		long updated;
		byte[] icon;
	}

	private final List<Section> sections = new ArrayList<Section>();
	private final List<Item> items = new ArrayList<Item>();
	private int nextId = 1;

	public FeedServer(String address, int port) throws IOException {
		super(address, port, null, "/");
	}

	/** A category has parent "0"; a channel has its category's id. */
	public synchronized void addSection(String id, String title, String parentId, String iconUrl, String language, int sortId) {
		Section s = new Section();
		s.id = id;
		s.title = title;
		s.parentId = parentId;
		s.iconUrl = iconUrl;
		s.language = language;
		s.sortId = sortId;
		sections.add(s);
	}

	/** Publishes an item (icon: its picture, or null) and returns its id. */
	public synchronized int addItem(String sectionId, String title, String info, String creator, String fromUri, byte[] icon) {
		Item item = new Item();
		item.id = nextId++;
		item.sectionId = sectionId;
		item.title = title;
		item.info = info;
		item.creator = creator;
		item.fromUri = fromUri;
		item.icon = icon;
		item.updated = System.currentTimeMillis() / 1000;
		items.add(item);
		return item.id;
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> query = query(ex);
		String path = ex.getRequestURI().getPath();
		String host = address(ex);
		if (path.equals("/sections")) {
			JSONArray list = new JSONArray();
			for (Section s : sections) {
				if (s.language.equals(query.get("lang"))) {
					list.put(new JSONObject().put("section_id", s.id).put("title", s.title).put("description", "")
							.put("icon_url", s.iconUrl).put("parent_id", s.parentId).put("language", s.language)
							.put("sort_id", s.sortId));
				}
			}
			json(ex, 200, list);
		} else if (path.equals("/items") && findSection(query.get("section")) != null) {
			Integer length = number(query.get("length"));
			Integer from = number(query.get("id"));
			if (length == null || from == null) {
				ex.sendResponseHeaders(400, -1);
				return;
			}
			boolean older = "old".equals(query.get("order"));
			JSONArray list = new JSONArray();
			for (int i = items.size() - 1; i >= 0 && list.length() < length; i--) {
				Item item = items.get(i);
				if (item.sectionId.equals(query.get("section"))
						&& (from <= 0 || (older ? item.id < from : item.id > from))) {
					list.put(toJson(item, "1".equals(query.get("summary")), host));
				}
			}
			json(ex, 200, list);
		} else if (path.equals("/detail") && findItem(query.get("id")) != null
				&& findItem(query.get("id")).sectionId.equals(query.get("section"))) {
			Item item = findItem(query.get("id"));
			json(ex, 200, toJson(item, false, host).put("section_id", item.sectionId));
		} else if (path.startsWith("/icon/") && findItem(path.substring(6)) != null
				&& findItem(path.substring(6)).icon != null) {
			reply(ex, 200, "image/png", findItem(path.substring(6)).icon);
		} else {
			ex.sendResponseHeaders(404, -1);
		}
	}

	private static JSONObject toJson(Item item, boolean summary, String host) throws JSONException {
		String info = item.info;
		int end = info.indexOf("</p>");
		if (summary && end >= 0) {
			info = info.substring(0, end + 4);
		}
		JSONObject json = new JSONObject().put("id", item.id).put("title", item.title).put("fromuri", item.fromUri)
				.put("info", info).put("updated", item.updated).put("creator", item.creator);
		if (item.icon != null) {
			json.put("icon", host + "/icon/" + item.id);
		}
		return json;
	}

	private Section findSection(String id) {
		for (Section s : sections) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	private Item findItem(String id) {
		for (Item item : items) {
			if (String.valueOf(item.id).equals(id)) {
				return item;
			}
		}
		return null;
	}
}
