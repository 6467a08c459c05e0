package com.mx.garralia;

import android.content.Context;

/**
 * Sizes the web pages' application cache: what it holds now plus half of the free space (that
 * part at most an eighth of the file system), in whole megabytes.
 */
public class AppCacheManager {

	private static final long MB = 1024 * 1024;

	private final CacheStorage storage;
	private final CacheIndex index;

	public AppCacheManager(Context context, CacheStorage storage, CacheIndex index) {
		this.storage = storage;
		this.index = index;
	}

	public long getMaxCacheSize() {
		long growth = Math.min(storage.getFreeBytes() / 2, storage.getTotalBytes() / 8);
		return (index.getSize() + growth) / MB * MB;
	}
}
