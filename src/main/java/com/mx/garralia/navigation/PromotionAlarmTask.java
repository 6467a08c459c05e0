/*
 * Works through the promotions on a background thread, first loading the stored list if the
 * in-memory map is empty. A promotion that should show now has cacheIcon run and its notification
 * posted. A promotion that is not yet notified and not past its end time gets a wake-up alarm at
 * its alarm time. Any other promotion is left alone.
 */
package com.mx.garralia.navigation;

import android.app.AlarmManager;
import android.content.Context;
import android.os.AsyncTask;

import com.mx.util.DebugLog;

import java.util.Date;
import java.util.Iterator;

final class PromotionAlarmTask extends AsyncTask {
	
	final PromotionManager manager;
	final Context context;
	
	PromotionAlarmTask(PromotionManager pmngr, Context ctx) {
		manager = pmngr;
		context = ctx;
	}
	
	@Override
	protected final Object doInBackground(Object[] oArr) {
		if (manager.promotions.size() == 0) {
			manager.loadLocalPromotions(null);
		}
		Iterator<String> it = this.manager.promotions.keySet().iterator();
		AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		while (it.hasNext()) {
			String key = (String) it.next();
			Promotion item = (Promotion) this.manager.promotions.get(key);
			if (item.shouldShowNow()) {
				this.manager.cacheIcon(item);
				this.manager.notifyPromotion(this.context, item);
				String logMessage = "Promotioner id=" + item.id + ",title=" + item.title 
						+ ",size=" + this.manager.promotions.keySet().size() + " registerAlarms at now";
				DebugLog.debug();
			} else {
				// already notified or past its end time
				boolean obsoleteFlag = item.notified ? true : new Date().getTime() < item.endTimeMillis ? false : true;
				if (!obsoleteFlag) {
					PromotionManager.registerSingleAlarm(this.context, am, item.getAlarmTime(), item.id);
					String logMessage = "Promotioner id=" + item.id + ",title=" + item.title 
						+ ",size=" + this.manager.promotions.keySet().size() + " registerAlarms at = " + PromotionManager.formatTime(item.getAlarmTime());
					DebugLog.debug();
				}
			}
		}
		return null;
	}
}
