// Stand-in for Kochava's attribution tracker (an attribution service, not served here): a plain stand-in that records nothing.
package com.kochava.android.tracker;

import android.content.Context;

/** The tracker the browser starts with its app id; it does no tracking. */
public class Feature {
	public Feature(Context context, String appId) {
	}

	public static void setErrorDebug(boolean enabled) {
	}

	public static void enableDebug(boolean enabled) {
	}
}
