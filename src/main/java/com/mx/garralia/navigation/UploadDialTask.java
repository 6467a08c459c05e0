/*
 * Uploads the local quick-dial list: it reads the list as JSON from DialRssSync, Base64-encodes it
 * and posts it under the dial uid.
 */
package com.mx.garralia.navigation;

import android.preference.PreferenceManager;
import android.util.Base64;

import com.mx.util.DebugLog;

import java.util.Calendar;

final class UploadDialTask implements Runnable {
	
	final DialRssSync sync;

	UploadDialTask(DialRssSync dialRssSync) {
		sync = dialRssSync;
	}

	@Override
	public final void run() {
		String content = sync.getDialJson();
		// An empty table still gives "[]", which is two characters, so it is uploaded too.
		if (content != null && content.length() > 0) {
			byte[] encoded = Base64.encode(content.getBytes(), Base64.NO_WRAP);
			content = new String(encoded);
			boolean result = sync.uploadData(content, sync.getDialDataEncoded());

			// Only a server reply of "true" records the upload time for the weekly check, clears
			// the need flag and ends first-install handling.
			if (result) {
				long nowTime = Calendar.getInstance().getTime().getTime();
				PreferenceManager.getDefaultSharedPreferences(sync.activity).edit()
						.putLong("lastUpLoad_quick_time", nowTime).commit();
				sync.setNeedUploadDial(false);
				PreferenceManager.getDefaultSharedPreferences(sync.activity).edit()
						.putBoolean("firstInstall_quickdial_rss", false).commit();
			}

			StringBuilder sb = new StringBuilder();
			sb.append("upLoadQuickDial result=").append(result);
			DebugLog.debug();
		}

		StringBuilder localContent = new StringBuilder();
		localContent.append("upLoadQuickDialFromLocal content= ").append(content);
		DebugLog.debug();
	}
}
