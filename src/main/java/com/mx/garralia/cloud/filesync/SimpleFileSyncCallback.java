package com.mx.garralia.cloud.filesync;

/**
 * What CloudSyncManager reports a transfer to: every method does nothing here, so a callback
 * overrides only what it needs. Calls come on the transfer's background thread.
 */
public class SimpleFileSyncCallback {

	public SimpleFileSyncCallback() {
	}

	/** done of total bytes of the file under key have gone. */
	public void onProgress(Object tag, String key, long done, long total) {
	}

	/** The upload or delete of key ended: 0 ok, below 0 a local error, otherwise the server's HTTP status. */
	public void onResult(Object tag, String key, int result) {
	}
}
