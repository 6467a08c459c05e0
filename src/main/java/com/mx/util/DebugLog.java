package com.mx.util;

/**
 * The app's log calls. Every call site builds its message in a local and calls one of these with no
 * argument, so there is nothing to print: each level is a no-op kept under the name its callers use.
 */
public final class DebugLog {

	public static void d() {
	}

	public static void debug() {
	}

	public static void e() {
	}

	public static void error() {
	}

	public static void flush() {
	}

	public static void i() {
	}

	public static void info() {
	}

	public static void log() {
	}

	public static void logDebug() {
	}

	public static void logEnd() {
	}

	public static void logEnter() {
	}

	public static void logEntry() {
	}

	public static void logError() {
	}

	public static void logEvent() {
	}

	public static void logFileError() {
	}

	public static void logIconError() {
	}

	public static void logInfo() {
	}

	public static void logStart() {
	}

	public static void logTiming() {
	}

	public static void logTrace() {
	}

	public static void logVerbose() {
	}

	public static void logWarning() {
	}

	public static void printLog() {
	}

	public static void printLogDetail() {
	}

	public static void printLogTrace() {
	}

	public static void trace() {
	}

	public static void v() {
	}

	public static void verbose() {
	}

	public static void w() {
	}

	public static void warn() {
	}
}

