package com.mx.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The app's background worker: one thread with a message queue that runs the posted work in order.
 * The thread starts on the first call that needs it.
 */
public final class CoreHelper {
	private static CoreHelper instance;
	private static Handler handler;

	public static synchronized CoreHelper getInstance() {
		if (instance == null) {
			instance = new CoreHelper();
		}
		return instance;
	}

	public static synchronized void init() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("core");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	public static void prepare() {
		init();
	}

	public static void ensureInitialized() {
		init();
	}

	public static void post(Runnable task) {
		init();
		handler.post(task);
	}

	public static void postDelayed(Runnable task, long delayMs) {
		init();
		handler.postDelayed(task, delayMs);
	}

	public static void execute(Runnable task) {
		post(task);
	}

	public static void enqueue(Runnable task) {
		post(task);
	}

	public static void runTask(Runnable task) {
		post(task);
	}

	/** Runs the task after the work that is already queued and after the next pass of the queue. */
	public static void runTaskLater(Runnable task) {
		postDelayed(task, 1);
	}

	public void removeCallbacks(Runnable task) {
		init();
		handler.removeCallbacks(task);
	}
}
