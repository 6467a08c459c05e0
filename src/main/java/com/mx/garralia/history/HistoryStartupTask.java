package com.mx.garralia.history;

/** At start-up no page is open in a tab yet: clears the open marks left from the last run. */
final class HistoryStartupTask implements Runnable {

	@Override
	public void run() {
		HistoryDao.resetStatus();
	}
}
