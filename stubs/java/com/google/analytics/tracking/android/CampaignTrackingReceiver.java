// Stand-in for Google Analytics' campaign receiver (an attribution service, not served here): a plain stand-in that takes the broadcast and does nothing with it.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the install referrer forwarded to Google Analytics; does nothing with it. */
public class CampaignTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
