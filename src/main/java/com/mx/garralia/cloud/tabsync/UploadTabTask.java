package com.mx.garralia.cloud.tabsync;

import com.mx.garralia.cloud.CloudSyncManager;
import com.mx.melberio.AccountManager;
import com.mx.util.DebugLog;

/** Uploads one tab's file ([{url, title, current}]) to its path in the user's "tbsc" store. */
final class UploadTabTask extends TabSyncAsyncTask {
	final TabSyncManager manager;
	final String json;
	final String path;
	final byte[] data;

	UploadTabTask(TabSyncManager manager, String json, String path, byte[] data) {
		this.manager = manager;
		this.json = json;
		this.path = path;
		this.data = data;
	}

	@Override
	protected void runTask() {
		String name = path.substring(path.lastIndexOf('/') + 1) + ".json";
		int ret = CloudSyncManager.getInstance().upload(AccountManager.getCurrentUserId(), "tbsc", name, path, data,
				manager.callback, this, manager.callback, this);
		String message = "upload " + path + " " + json + " ret=" + ret;
		DebugLog.printLogDetail();
	}
}
