package com.mx.garralia;

import com.mx.garralia.preferences.PreferenceManager2;

import java.util.HashMap;
import java.util.List;

/**
 * The registry of suggestion providers by data source. load("provider://default") registers the
 * app's own provider (history, bookmarks, top sites and the remote engines); a query for a source
 * that has no provider gives null.
 */
public final class ProviderManager {
	private static ProviderManager instance;

	private final HashMap<String, SuggestionProvider> providers = new HashMap<String, SuggestionProvider>();

	public static synchronized ProviderManager getInstance() {
		if (instance == null) {
			instance = new ProviderManager();
		}
		return instance;
	}

	public synchronized void load(String uri) {
		if ("provider://default".equals(uri)) {
			SuggestionProvider provider = new UrlSuggestionProvider(PreferenceManager2.getInstance().getContext());
			providers.put("content://mx.history", provider);
			providers.put("content://suggestion.searchengine", provider);
		}
	}

	public List<SuggestionItem> query(String dataSrc, String query) {
		SuggestionProvider provider;
		synchronized (this) {
			provider = providers.get(dataSrc);
		}
		return provider == null ? null : provider.query(dataSrc, query);
	}
}
