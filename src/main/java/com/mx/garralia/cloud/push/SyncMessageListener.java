package com.mx.garralia.cloud.push;

/** Sees each SyncMessage the push server sends before the push client does. */
public interface SyncMessageListener {
	/** data: the message's "data" object as JSON text. True when handled, so the push client leaves it. */
	boolean onSyncMessage(String data);
}
