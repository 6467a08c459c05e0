package com.mx.garralia.cloud;

import com.mx.util.Md5Utils;

/**
 * The key an item is stored under in the cloud: its type, then a hash of its name and path, then
 * the name's extension, which tells the server what the content is ("image/3f2a...c1.jpg").
 */
public final class CloudItemKey {
	private final String name;
	private final String type;
	private final String path;

	public CloudItemKey(String name, String type, String path) {
		this.name = name == null ? "" : name;
		this.type = type;
		this.path = path == null ? "" : path;
	}

	@Override
	public String toString() {
		return type + "/" + Md5Utils.md5(name + "\n" + path) + Md5Utils.getFileExtension(name);
	}
}
