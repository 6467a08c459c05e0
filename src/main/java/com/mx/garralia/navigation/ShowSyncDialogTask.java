/*
 * checkFirstInstallSync runs this on the UI thread. It opens QuickdialSynDialogActivity with the
 * decoded dial and rss JSON as extras, starting it from the activity stored in DialRssSync, which
 * must be non-null.
 */
package com.mx.garralia.navigation;

import android.content.Intent;

final class ShowSyncDialogTask implements Runnable {
	final String quickDialContent;
	final String rssContent;
	final DialRssSync sync;

	ShowSyncDialogTask(DialRssSync dialRssSync, String quickDial, String rss) {
		sync = dialRssSync;
		quickDialContent = quickDial;
		rssContent = rss;
	}

	@Override
	public final void run() {
		Intent rssSyncIntent = new Intent(sync.activity, QuickdialSynDialogActivity.class);
		rssSyncIntent.putExtra("quickDialContent", quickDialContent);
		rssSyncIntent.putExtra("rssContent", rssContent);
		sync.activity.startActivity(rssSyncIntent);	
	}
}
