package com.mx.garralia.navigation.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mx.garralia.util.BackgroundHelper;
import com.mx.core.TaskExecutor;

/**
 * The reader's offline download, on the alarm ReaderUtils.scheduleOfflineDownload sets (action
 * com.mx.garralia.action.rss.offlinedownload): when it is on and the network suits the strategy in
 * the extra reader_auto_update_strategy, it fetches the newest items of every subscribed section
 * with their full content.
 */
public class OfflineDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ReaderUtils.isAutoOfflineEnabled(context) || !BackgroundHelper.isNetworkAvailable(context)) {
			return;
		}
		int strategy = intent.getIntExtra("reader_auto_update_strategy", ReaderConfig.getAutoUpdateStrategy());
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (strategy == ReaderConfig.ONLY_WIFI && network.getType() != ConnectivityManager.TYPE_WIFI) {
			return;
		}
		final ReaderManager manager = ReaderManager.getInstance(context);
		final PendingResult result = goAsync();
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					manager.downloadSubscribed();
				} finally {
					result.finish();
				}
			}
		});
	}
}
