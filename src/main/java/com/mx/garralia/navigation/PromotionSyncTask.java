/*
 * Fetches the promotion list in the background, merges it into PromotionManager, and then
 * schedules alarms in onPostExecute. When a push message started the fetch, the outcome goes back
 * through PushWebSocketClient before the merge. The raw response is kept under new_promotions_raw,
 * so an identical response next time is neither parsed nor saved.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mx.garralia.cloud.push.BroadcastMessageInfo;
import com.mx.garralia.cloud.push.PushWebSocketClient;
import com.mx.util.DebugLog;

final class PromotionSyncTask extends AsyncTask {
	final PromotionManager manager;
	final Context context;
	final BroadcastMessageInfo request;
	final int id;

	PromotionSyncTask(PromotionManager pmngr, Context ctx,
			BroadcastMessageInfo request, final int adid) {
		this.manager = pmngr;
		context = ctx;
		this.request = request;
		id = adid;
	}

	@Override
	protected final Object doInBackground(Object[] pArr) {
		return syncPromotions();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		this.manager.registerAlarms(this.context);
	}

	private Boolean syncPromotions() {
        try {
            String promotions = PromotionManager.requestPromotions();
            // A non-empty response marks the push as handled (1); a null or empty one marks it -1.
            if (request != null) {
            	if (!TextUtils.isEmpty(promotions)) {
            		request.dealFlag = 1;
            	} else {
            		request.dealFlag = -1;
            		request.dealDesc = "network error or ad empty";
            	}
            	PushWebSocketClient.getInstance(this.manager.context).postBroadcast(request);
            }
            String lastPromotions = this.manager.getPreferences().getString("new_promotions_raw", "");
            boolean flag = TextUtils.equals(lastPromotions, promotions);
            String logMessage = "promotions=" + promotions + ",lastPromotions=" + lastPromotions
            		+ ",flag=" + flag;
            DebugLog.trace();
            // With an empty map the stored list is loaded, and the fetched string is the fallback
            // when nothing is stored yet.
            if (manager.promotions.size() == 0) {
            	// load local data
            	manager.loadLocalPromotions(promotions);
            }
            if (!TextUtils.isEmpty(promotions) && !flag) {
            	manager.handleServerPromotions(promotions);
            	Promotion item = manager.promotions.get(id + "");
            	if (item != null) {
            		item.msgId = request.msgId;
            	}
            	manager.savePromotions(manager.promotions);
            }
            this.manager.getPreferences().edit()
            		.putString("new_promotions_raw", promotions).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is only printed, and true is returned either way; onPostExecute does not
        // read the result.
        return true;
    }
}
