package com.mx.core;

import android.os.Handler;

/**
 * A unit of background work with an id. It reports its progress as status codes, sent to its
 * handler as the message's what.
 */
public abstract class HandlerTask implements Runnable {
	final int id;
	private final Handler handler;
	protected Object result;
	protected Object param;

	public HandlerTask() {
		this(null, 0);
	}

	public HandlerTask(int id) {
		this(null, id);
	}

	public HandlerTask(Handler handler, int id) {
		this.handler = handler;
		this.id = id;
	}

	protected abstract void execute();

	@Override
	public void run() {
		execute();
	}

	protected void notifyStatus(int code) {
		if (handler != null) {
			handler.sendEmptyMessage(code);
		}
	}
}
