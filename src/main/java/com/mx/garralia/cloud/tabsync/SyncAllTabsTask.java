package com.mx.garralia.cloud.tabsync;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.cloud.CloudSyncManager;
import com.mx.melberio.AccountManager;
import com.mx.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Uploads this device's tab files again from their local copies (the "tbsc" mirror under
 * AppEnvironment.tabsDir): all of them when full, else those changed since the last such run.
 */
final class SyncAllTabsTask extends TabSyncAsyncTask {
	private static long lastRun;
	final TabSyncManager manager;
	final boolean full;

	SyncAllTabsTask(TabSyncManager manager, boolean full) {
		this.manager = manager;
		this.full = full;
	}

	@Override
	protected void runTask() {
		long since = full ? 0 : lastRun;
		lastRun = System.currentTimeMillis();
		String dir = "/" + manager.deviceId + "/" + manager.packageHash;
		File[] files = new File(AppEnvironment.tabsDir, dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (!file.isFile() || file.lastModified() < since) {
				continue;
			}
			try {
				byte[] data = Files.readAllBytes(file.toPath());
				CloudSyncManager.getInstance().upload(AccountManager.getCurrentUserId(), "tbsc", file.getName() + ".json",
						dir + "/" + file.getName(), data, manager.callback, this, manager.callback, this);
			} catch (IOException e) {
				DebugLog.error();
			}
		}
	}
}
