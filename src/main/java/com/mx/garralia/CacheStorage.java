package com.mx.garralia;

import android.os.StatFs;

/** The file system holding the web pages' application cache: its size and free space. */
public class CacheStorage {

	private final String path;

	public CacheStorage(String path) {
		this.path = path;
	}

	public long getFreeBytes() {
		return new StatFs(path).getAvailableBytes();
	}

	public long getTotalBytes() {
		return new StatFs(path).getTotalBytes();
	}
}
