package com.mx.garralia.cloud.tabsync;

import com.mx.util.DebugLog;

/** A tab sync transfer run on the TaskExecutor; a failure is logged and ends only that task. */
abstract class TabSyncAsyncTask implements Runnable {

	protected abstract void runTask();

	@Override
	public final void run() {
		try {
			runTask();
		} catch (RuntimeException e) {
			DebugLog.error();
		}
	}
}
