package com.mx.garralia.history;

/** At start-up, brings the history's quick-dial marks (add_to_qa) in line with the quick dial. */
final class HistoryInitTask implements Runnable {

	@Override
	public void run() {
		new FlushPendingTask().run();
	}
}
