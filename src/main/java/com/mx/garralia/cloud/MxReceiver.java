package com.mx.garralia.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mx.garralia.navigation.PromotionManager;
import com.mx.garralia.statistics.StatisticsReporter;

/**
 * Receives the promotion alarms (com.mx.garralia.action.promotions.notify, extra id: shows that
 * promotion if it is still due) and the dismissal of promotion notifications (....notify.delete,
 * with the notification's extras), which it reports.
 */
public class MxReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mx.garralia.action.promotions.notify".equals(action)) {
			Context app = context.getApplicationContext();
			PromotionManager.getInstance(app).showPromotion(app, intent.getIntExtra("id", -1));
		} else if ("com.mx.garralia.action.promotions.notify.delete".equals(action)) {
			StatisticsReporter.getInstance().reportPushEvent(intent.getStringExtra("msgId"),
					String.valueOf(intent.getIntExtra("id", -1)), "delete", intent.getBooleanExtra("active_user", false),
					intent.getStringExtra("source"), null, -1);
		}
	}
}
