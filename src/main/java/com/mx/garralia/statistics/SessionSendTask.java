package com.mx.garralia.statistics;

/** Sends one session report to the statistics server. */
final class SessionSendTask implements Runnable {
	final SessionTracker tracker;
	final String data;

	SessionSendTask(SessionTracker tracker, String data) {
		this.tracker = tracker;
		this.data = data;
	}

	@Override
	public void run() {
		SessionTracker.sendTrackUrl(data);
	}
}
