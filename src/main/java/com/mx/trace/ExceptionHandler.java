package com.mx.trace;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The crash recorder: an uncaught exception is written with its stack to crash.log in the app's files
 * folder, then passed on to the handler that was there before.
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final File logFile;
	private final Thread.UncaughtExceptionHandler previous;

	private ExceptionHandler(File logFile, Thread.UncaughtExceptionHandler previous) {
		this.logFile = logFile;
		this.previous = previous;
	}

	public static synchronized void register(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof ExceptionHandler)) {
			File log = new File(context.getFilesDir(), "crash.log");
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(log, current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
			out.println(System.currentTimeMillis() + " " + thread.getName());
			e.printStackTrace(out);
		} catch (Exception ignored) {
			// nothing more can be done while crashing
		}
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
