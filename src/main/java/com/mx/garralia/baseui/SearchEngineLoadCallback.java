package com.mx.garralia.baseui;

import com.mx.core.parser.SearchEngineCallback;

import java.util.Locale;

/**
 * Takes the engines that SearchEngineParser reads (on the worker thread) into
 * AddressPanel.searchEngineCache, by lower-case host, on the panel's thread.
 */
final class SearchEngineLoadCallback implements SearchEngineCallback {
	final AddressPanel panel;

	SearchEngineLoadCallback(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onSearchEngine(final String host, final String queryKeys) {
		panel.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				String key = host.toLowerCase(Locale.ENGLISH);
				AddressPanel.searchEngineCache.put(key, new SearchEngineInfo(panel, key, queryKeys));
			}
		});
	}
}
