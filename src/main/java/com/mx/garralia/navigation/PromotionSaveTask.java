/*
 * Writes a promotion map through savePromotions on a background thread, so its blocking preference
 * commit stays off the caller's thread.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

final class PromotionSaveTask extends AsyncTask {
	final PromotionManager manager;
	final Context context;
	final HashMap promotions;
	
	@Override
	protected final Object doInBackground(Object[] pArr) {
		manager.savePromotions(promotions);
		return null;
	}
	
	PromotionSaveTask(PromotionManager pmngr, Context ctx, HashMap p2) {
		manager = pmngr;
		context = ctx;
		promotions = p2;
	}
}
