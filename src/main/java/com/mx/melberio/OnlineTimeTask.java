package com.mx.melberio;

import java.util.TimerTask;

/**
 * A scheduled online-time report. Only the newest one stays scheduled. status is what the next report
 * sends: 0 starts an online session, 1 continues it; interval is the time between reports, as the
 * server last set it.
 */
abstract class OnlineTimeTask extends TimerTask {
	static int status;
	static long interval;
	private static OnlineTimeTask current;

	static {
		reset();
	}

	OnlineTimeTask() {
		synchronized (OnlineTimeTask.class) {
			if (current != null)
				current.cancel();
			current = this;
		}
	}

	/** The next report starts a new session, at the default interval. */
	static void reset() {
		status = 0;
		interval = 5 * 60 * 1000;
	}
}
