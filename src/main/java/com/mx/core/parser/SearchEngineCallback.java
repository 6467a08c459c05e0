package com.mx.core.parser;

/** Takes the search engines that a SearchEngineParser reads, one by one. */
public interface SearchEngineCallback {

	/** host: the engine's result-page host; queryKeys: the query parameters that hold the words, comma-separated. */
	void onSearchEngine(String host, String queryKeys);
}
