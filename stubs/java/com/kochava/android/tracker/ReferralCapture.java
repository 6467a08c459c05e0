// Stand-in for Kochava's install-referrer receiver (an attribution service, not served here): a plain stand-in that takes the broadcast and does nothing with it.
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the install referrer forwarded to Kochava; does nothing with it. */
public class ReferralCapture extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
