package com.mx.garralia.baseui;

import android.net.Uri;
import android.text.TextUtils;

import com.mx.garralia.SearchEngineItem;
import com.mx.garralia.SearchEngineManager;

import java.util.List;

/**
 * What the address bar knows of one engine's result pages: the query parameters that hold the
 * words, the engine's menu id (-1 when no loaded engine has that host), and the last match's words.
 */
final class SearchEngineInfo {
	final String host;
	final String keys;
	final int engineId;
	boolean matched;
	String query;

	SearchEngineInfo(AddressPanel panel, String host, String keys) {
		this.host = host;
		this.keys = keys;
		engineId = findEngine(host);
	}

	String[] getQueryKeys() {
		return TextUtils.isEmpty(keys) ? new String[0] : keys.split(",");
	}

	private static int findEngine(String host) {
		List<SearchEngineItem> engines = SearchEngineManager.getInstanceWithPrefix().getEngines();
		for (SearchEngineItem engine : engines) {
			if (engine.url != null && host.equalsIgnoreCase(Uri.parse(engine.url).getHost())) {
				return engine.id;
			}
		}
		return -1;
	}
}
