/*
 * Receives the install referrer broadcast and runs FirstInstallReferrerTask on the calling thread.
 * It then passes the same intent on to the two imported campaign receivers.
 * saveChannelFromReferrer takes a channel ID from the referrer's utm_campaign parameter and stores
 * it in both AppEnvironment and the default preferences.
 */
package com.mx.garralia.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.kochava.android.tracker.ReferralCapture;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.util.DebugLog;

public class PlayCampaignReceiver extends BroadcastReceiver {
	// 从referrer的utm_campaign中取渠道号并保存
	static void saveChannelFromReferrer(Context context, String referrer) {
		if (!TextUtils.isEmpty(referrer)) {
			// For a referrer that decodes to utm_source=a&utm_campaign=destop_icon, only the
			// second part matches, giving destop_icon, which is then mapped to the fixed channel
			// ID.
			for (String param : Uri.decode(referrer).split("&")) {
				if (param.contains("utm_campaign")) {
					String channelId = param.replace("utm_campaign=", "");
					// 桌面图标来源映射到固定渠道号
					if ("destop_icon".equals(channelId)) {
						channelId = "6200889000";
					}
					// Values that fail isStandardChannel are dropped without being stored.
					if (BackgroundHelper.isStandardChannel(channelId)) {
						String channelLog = "isStandardChannel channelId =" + channelId;
						DebugLog.trace();
						AppEnvironment.channelId = channelId;
						PreferenceManager.getDefaultSharedPreferences(context).edit().putString("channelId", channelId)
								.commit();
					}
				}
			}
		}
	}

	static void reportReferrer(PlayCampaignReceiver receiver, String referrer) {
		new ReferrerReportTask(receiver, referrer).execute(new Void[0]);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String curTime = "onReceive start=" + System.currentTimeMillis();
		DebugLog.trace();
		// run is called directly, so the task finishes before the other receivers see the intent.
		new FirstInstallReferrerTask(this, context, intent).run();
		(new CampaignTrackingReceiver()).onReceive(context, intent);
		(new ReferralCapture()).onReceive(context, intent);
		curTime = "onReceive end=" + System.currentTimeMillis();
		DebugLog.trace();
	}
}
