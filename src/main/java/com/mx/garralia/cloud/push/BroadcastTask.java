package com.mx.garralia.cloud.push;

import com.mx.util.DebugLog;

/** Tells the push server how a broadcast was dealt with (its MsgNotify). */
final class BroadcastTask implements Runnable {
	final PushWebSocketClient client;
	final BroadcastMessageInfo info;

	BroadcastTask(PushWebSocketClient client, BroadcastMessageInfo info) {
		this.client = client;
		this.info = info;
	}

	@Override
	public void run() {
		try {
			client.send(info.toJson());
		} catch (Exception e) {
			DebugLog.error();
		}
	}
}
