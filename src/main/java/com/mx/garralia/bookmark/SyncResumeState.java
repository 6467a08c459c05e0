package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether a bookmark upload was started and never confirmed. The sync then sends the bookmarks
 * again after taking the server's copy. Kept in the "bookmark_sync" preferences.
 */
final class SyncResumeState {
	private final SharedPreferences prefs;

	private SyncResumeState(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("bookmark_sync", Context.MODE_PRIVATE);
	}

	static SyncResumeState getInstance(Context context) {
		return new SyncResumeState(context);
	}

	boolean isPending() {
		return prefs.getBoolean("upload_pending", false);
	}

	/** An upload begins: it stays pending until reset. */
	void setPending() {
		prefs.edit().putBoolean("upload_pending", true).commit();
	}

	void reset() {
		prefs.edit().putBoolean("upload_pending", false).commit();
	}
}
