package com.mx.garralia.cloud.push;

import com.mx.melberio.AccountManager;
import com.mx.util.DebugLog;

import org.java_websocket.enums.ReadyState;

/**
 * Binds this device and the logged-in user ("0" for nobody) on the push connection, and opens the
 * connection first when it is not open; onOpen then runs this task again.
 */
final class ConnectTask implements Runnable {
	final PushWebSocketClient client;

	ConnectTask(PushWebSocketClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		try {
			if (client.isOpen()) {
				String userId = AccountManager.isCurrentAnonymous() ? "0" : AccountManager.getCurrentUserId();
				client.bindPending = true;
				client.bindTime = System.currentTimeMillis();
				client.send(PushWebSocketClient.buildClientBinding(userId, AccountManager.getCurrentMaxauth()));
			} else if (client.getReadyState() == ReadyState.NOT_YET_CONNECTED) {
				// throws while a first connect is still under way
				client.connect();
			} else {
				client.reconnect();
			}
		} catch (Exception e) {
			DebugLog.error();
		}
	}
}
