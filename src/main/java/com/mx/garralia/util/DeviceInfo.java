package com.mx.garralia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the installed app that load() reads once at start-up. Not cloud.DeviceInfo, the
 * cloud device entry.
 */
public final class DeviceInfo {

	private static boolean debug;

	public static void load(Context context) {
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** Whether the app is built debuggable, as read by load(). */
	public static boolean isDebug() {
		return debug;
	}
}
