package com.mx.garralia.cloud.filesync;

/** CloudSyncManager's answer when it is handed a transfer: result 0 when it was queued, else the error code. */
public class FileSyncReturnTask {
	public final String key;
	public final int result;

	public FileSyncReturnTask(String key, int result) {
		this.key = key;
		this.result = result;
	}
}
