/*
 * Does for reader sections what UploadDialTask does for dials: it takes the JSON from getRssJson,
 * Base64-encodes it and posts it under the rss uid. The time, the need flag and the first-install
 * flag are updated only on success.
 */
package com.mx.garralia.navigation;

import android.preference.PreferenceManager;
import android.util.Base64;

import com.mx.util.DebugLog;

import java.util.Calendar;

final class UploadRssTask implements Runnable {
    final DialRssSync sync;

    UploadRssTask(DialRssSync dialRssSync) {
        sync = dialRssSync;
    }

    @Override
    public final void run() {
        String content = sync.getRssJson();
        StringBuilder sb;
        // getRssJson never returns null, and an empty section list still yields "[]", so this
        // check passes whenever the query succeeds.
        if (content.length() > 0) {
            byte[] encoded = Base64.encode(content.getBytes(), Base64.NO_WRAP);
            content = new String(encoded);
            boolean result = sync.uploadData(content, sync.getRssDataEncoded());

            // The rss timestamp and need flag are separate from the dial ones, so each list keeps
            // its own weekly schedule.
            if (result) {
                long nowTime = Calendar.getInstance().getTime().getTime();
                PreferenceManager.getDefaultSharedPreferences(sync.activity).edit()
                        .putLong("lastUpLoad_rss_time", nowTime).commit();
                sync.setNeedUploadRss(false);
                PreferenceManager.getDefaultSharedPreferences(sync.activity).edit()
                        .putBoolean("firstInstall_quickdial_rss", false).commit();
            }

            sb = new StringBuilder();
            sb.append("upLoadRss result=").append(result);
            DebugLog.debug();
        }

        sb = new StringBuilder();
        sb.append("upLoadRssFromLocal content= ").append(content);
        DebugLog.debug();
    }
}
