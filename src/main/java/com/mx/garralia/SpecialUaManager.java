package com.mx.garralia;

import android.net.Uri;
import android.webkit.WebView;

import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.util.FileUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sites that get their own user agent. The list is the downloaded resource
 * "special_ua_websites" (see ServerConfigParser), a text file with one site a line: the host, a
 * space, and the user agent string; a host stands for its subdomains too. Other sites get the web
 * view's default user agent.
 */
public final class SpecialUaManager {

	private static SpecialUaManager instance;

	private final Map<String, String> agents = new LinkedHashMap<String, String>();

	public static synchronized SpecialUaManager getInstance() {
		if (instance == null) {
			instance = new SpecialUaManager();
			instance.reload();
		}
		return instance;
	}

	/** Reads the list again (after the resource was downloaded). */
	public synchronized void reload() {
		agents.clear();
		String path = PreferenceManager2.getInstance().getString("res.special_ua_websites", null);
		String text = path == null ? null : FileUtils.readTextContent(path);
		if (text == null) {
			return;
		}
		for (String line : text.split("\n")) {
			line = line.trim();
			int space = line.indexOf(' ');
			if (space > 0) {
				agents.put(line.substring(0, space).toLowerCase(), line.substring(space + 1).trim());
			}
		}
	}

	/** Gives the web view the user agent of the address's site (null, the default, for most sites). */
	public synchronized void applyUserAgent(WebView webView, String url) {
		webView.getSettings().setUserAgentString(userAgentFor(url));
	}

	private String userAgentFor(String url) {
		// a typed address may have no scheme yet
		String host = url == null ? null : Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
		if (host == null) {
			return null;
		}
		host = host.toLowerCase();
		for (Map.Entry<String, String> e : agents.entrySet()) {
			if (host.equals(e.getKey()) || host.endsWith("." + e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}
}
