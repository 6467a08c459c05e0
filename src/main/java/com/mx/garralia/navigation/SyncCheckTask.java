/*
 * Runs once per start on the executor. It first does the first-install check. Then, for dial and
 * rss separately, it uploads when the matching needUpLoad flag is set, or when the last successful
 * upload is more than a week old.
 */
package com.mx.garralia.navigation;

import android.preference.PreferenceManager;

import java.util.Calendar;

/*************************************************
 * 启动后检测是否需要上传快速拨号及RSS数据。
 */
final class SyncCheckTask implements Runnable {
    final DialRssSync sync;

    SyncCheckTask(DialRssSync dialRssSync) {
        sync = dialRssSync;
    }

    @Override
    public final void run() {
        // On a first install, a cloud backup is offered first (or, when there is none, the local data is uploaded).
        sync.checkFirstInstallSync();

        // 一周
        int interval = 604800000;

        boolean needUploadQuick = PreferenceManager.getDefaultSharedPreferences(sync.activity).getBoolean("needUpLoad_quick", false);
        if (needUploadQuick)
            sync.uploadDialData();
        else {
            long lastQuickUploadTime = PreferenceManager.getDefaultSharedPreferences(sync.activity).getLong("lastUpLoad_quick_time", 0);
            long currentTime = Calendar.getInstance().getTime().getTime();
            // A stored time of 0 means no upload has ever succeeded, so the timer alone never
            // triggers one. Example: after a last upload at 1,000,000,000,000 ms, the timer
            // uploads again only once the clock passes 1,000,604,800,000.
            if (lastQuickUploadTime != 0 && currentTime - lastQuickUploadTime > interval)
                sync.uploadDialData();
        }

        boolean needUploadRss = PreferenceManager.getDefaultSharedPreferences(sync.activity).getBoolean("needUpLoad_rss", false);
        if (needUploadRss)
            sync.uploadRssData();
        else {
            long lastRssUploadTime = PreferenceManager.getDefaultSharedPreferences(sync.activity).getLong("lastUpLoad_rss_time", 0);
            long currentTime = Calendar.getInstance().getTime().getTime();
            if (lastRssUploadTime != 0 && currentTime - lastRssUploadTime > interval)
                sync.uploadRssData();
        }
    }
}
