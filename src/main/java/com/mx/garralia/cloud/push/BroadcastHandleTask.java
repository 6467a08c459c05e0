package com.mx.garralia.cloud.push;

/** Hands a broadcast to the push client's handling once its delay is over. */
final class BroadcastHandleTask implements Runnable {
	final PushWebSocketClient client;
	final BroadcastMessageInfo info;

	BroadcastHandleTask(PushWebSocketClient client, BroadcastMessageInfo info) {
		this.client = client;
		this.info = info;
	}

	@Override
	public void run() {
		client.handleBroadcast(info);
	}
}
