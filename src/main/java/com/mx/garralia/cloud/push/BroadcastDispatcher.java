package com.mx.garralia.cloud.push;

import java.util.LinkedHashSet;

/** Lets each broadcast through once: the server may send a message again, for example after a reconnect. */
public final class BroadcastDispatcher {
	private static final int KEEP = 100;
	private static BroadcastDispatcher instance;
	private final LinkedHashSet<String> seen = new LinkedHashSet<String>();

	public static synchronized BroadcastDispatcher getInstance() {
		if (instance == null) {
			instance = new BroadcastDispatcher();
		}
		return instance;
	}

	/** False when a message with this id came before; the last hundred ids are kept. */
	public synchronized boolean accept(BroadcastMessageInfo info) {
		if (!seen.add(info.msgId)) {
			return false;
		}
		if (seen.size() > KEEP) {
			seen.remove(seen.iterator().next());
		}
		return true;
	}
}
