package com.mx.garralia.history;

import com.mx.garralia.DatabaseManager;

/** Deletes the history rows of an address (one taken out of the quick dial). */
final class DeleteByUrlTask implements Runnable {
	final String url;

	DeleteByUrlTask(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		DatabaseManager.getInstance().getDatabase().delete("history", "url=?", new String[] { url });
	}
}
