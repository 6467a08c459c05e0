/*
 * Runs HistoryDao.trimOldRows; startBackgroundTasks posts it one second late.
 */
package com.mx.garralia.history;

final class TrimHistoryTask implements Runnable {

	@Override
	public final void run() {
		HistoryDao.trimOldRows();
	}

}
