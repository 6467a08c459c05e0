// Stand-in for the search engines' suggest services that UrlSuggestionProvider asks: Google (www.google.com.hk /complete/search), Baidu (m.baidu.col /su) and Yandex (suggest.yandex.ru /suggest).
package com.mx.garralia;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers suggest requests from the phrases it holds: those that start with the typed words
 * (ignoring case), in the order they were added, at most ten (Yandex: its n). Each service gets the
 * reply form the app parses: Google and Yandex a JSON array [words, [phrases]], Baidu a script
 * call around {"q": words, "s": [phrases]}. Other paths (favicons) are not found.
 */
public class SuggestionServer extends StandInServer {
	private static final int MAX = 10;

	private final Set<String> phrases = new LinkedHashSet<String>();

	public SuggestionServer(String address, int port) throws IOException {
		super(address, port, null, "/");
	}

	/** Adds phrases that the server suggests from now on. */
	public synchronized void add(String... list) {
		for (String phrase : list) {
			phrases.add(phrase);
		}
	}

	synchronized List<String> match(String words, int max) {
		List<String> found = new ArrayList<String>();
		String prefix = words.toLowerCase(Locale.ROOT);
		for (String phrase : phrases) {
			if (found.size() >= max) {
				break;
			}
			if (prefix.length() > 0 && phrase.toLowerCase(Locale.ROOT).startsWith(prefix)) {
				found.add(phrase);
			}
		}
		return found;
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		Map<String, String> query = query(ex);
		String path = ex.getRequestURI().getPath();
		String body;
		String type = JSON;
		if (path.equals("/complete/search") && query.containsKey("q")) {
			String words = query.get("q");
			body = "[" + quote(words) + "," + array(match(words, MAX)) + "]";
		} else if (path.equals("/suggest") && query.containsKey("part")) {
			String words = query.get("part");
			Integer max = number(query.get("n")); // no or bad n: the default
			body = "[" + quote(words) + "," + array(match(words, max == null ? MAX : max)) + "]";
		} else if (path.equals("/su") && query.containsKey("wd")) {
			String words = query.get("wd");
			body = "window.baidu.sug({\"q\":" + quote(words) + ",\"p\":false,\"s\":" + array(match(words, MAX)) + "});";
			type = "text/javascript; charset=UTF-8";
		} else {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		reply(ex, 200, type, body);
	}

	private static String array(List<String> list) {
		StringBuilder sb = new StringBuilder("[");
		for (String s : list) {
			sb.append(sb.length() > 1 ? "," : "").append(quote(s));
		}
		return sb.append(']').toString();
	}

	/** s as a JSON string. */
	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
