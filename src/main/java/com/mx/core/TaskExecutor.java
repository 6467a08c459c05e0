package com.mx.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** A small pool for the app's network and file work. A HandlerTask can be cancelled by its id while it waits. */
public final class TaskExecutor {
	private static TaskExecutor instance;

	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Map<Integer, Future<?>> pending = new ConcurrentHashMap<Integer, Future<?>>();

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void execute(final Runnable task) {
		if (!(task instanceof HandlerTask)) {
			pool.execute(task);
			return;
		}
		final Integer id = ((HandlerTask) task).id;
		pending.put(id, pool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					pending.remove(id);
				}
			}
		}));
	}

	/** True when a task with this id was still waiting or running and is now cancelled. */
	public boolean cancelTask(Integer id) {
		Future<?> f = pending.remove(id);
		return f != null && f.cancel(false);
	}
}
