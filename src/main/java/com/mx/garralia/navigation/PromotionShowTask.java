/*
 * Shows one promotion by id. The background step loads the stored list only if the map is empty,
 * and onPostExecute, on the main thread, notifies only when the promotion exists and shouldShowNow
 * passes.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.os.AsyncTask;

import com.mx.util.DebugLog;

final class PromotionShowTask extends AsyncTask {
	final PromotionManager manager;
	final Context context;
	final int id;

	PromotionShowTask(PromotionManager pmngr, Context ctx, final int adid) {
		this.manager = pmngr;
		context = ctx;
		id = adid;
	}

	@Override
	protected final Object doInBackground(Object[] pArr) {
		if (manager.promotions.size() == 0) {
			manager.loadLocalPromotions(null);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object pObject) {
		String str = id + "";
		Promotion promotion = manager.promotions.get(str);
		if (promotion != null) {
			boolean shouldShowNow = promotion.shouldShowNow();
			String logMessage = "Promotion=" + promotion + ",flag=" + shouldShowNow;
			DebugLog.debug();
			if (shouldShowNow) {
				manager.notifyPromotion(context, promotion);
			}
		}
	}
}
