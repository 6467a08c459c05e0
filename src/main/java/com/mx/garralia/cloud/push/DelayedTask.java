package com.mx.garralia.cloud.push;

import com.mx.util.DebugLog;

/** Runs a push task on the shared core thread; a failure in it is logged, so it cannot stop that thread. */
final class DelayedTask implements Runnable {
	final PushWebSocketClient client;
	final Runnable task;

	DelayedTask(PushWebSocketClient client, Runnable task) {
		this.client = client;
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.run();
		} catch (Exception e) {
			DebugLog.error();
		}
	}
}
