package com.mx.garralia;

import java.io.File;

/** The web view's application cache database in the cache directory: how much it holds. */
public class CacheIndex {

	private final File database;

	public CacheIndex(String path) {
		database = new File(path, "ApplicationCache.db");
	}

	/** Bytes the application cache takes now. */
	public long getSize() {
		return database.length();
	}
}
