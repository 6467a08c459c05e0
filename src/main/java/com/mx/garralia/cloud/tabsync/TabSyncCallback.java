package com.mx.garralia.cloud.tabsync;

import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.util.DebugLog;

/** Where the "tbsc" transfers report: a tab's upload or delete is logged with its result. */
final class TabSyncCallback extends SimpleFileSyncCallback {

	@Override
	public void onResult(Object tag, String key, int result) {
		String message = "tbsc " + key + " result=" + result;
		DebugLog.printLog();
	}
}
