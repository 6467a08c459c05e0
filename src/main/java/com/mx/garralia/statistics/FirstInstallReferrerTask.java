/*
 * Handles an install referrer on a task thread. run reads this package's install and update times,
 * and only when they are equal (no update since install) does it store a channel from the intent's
 * "referrer" extra and report it through PlayCampaignReceiver.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mx.util.DebugLog;

final class FirstInstallReferrerTask
        implements Runnable
{
    final PlayCampaignReceiver receiver;
    final Context context;
    final Intent intent;

    FirstInstallReferrerTask(PlayCampaignReceiver receiver, Context context, Intent intent)
    {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    public final void run()
    {
        // PackageInfo.firstInstallTime and lastUpdateTime exist from API level 9, so older devices
        // skip the whole check and nothing is saved or reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            PackageInfo packageInfo;
            try
            {
                packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                final String msg = "firstInstallTime=" + packageInfo.firstInstallTime + ";lastUpdateTime=" + packageInfo.lastUpdateTime;
                DebugLog.logDebug();
                // May be null when the intent carries no "referrer" extra; it is passed on to both
                // calls as is.
                String referrer = this.intent.getStringExtra("referrer");
                if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime)
                {
                    PlayCampaignReceiver.saveChannelFromReferrer(this.context, referrer);
                    PlayCampaignReceiver.reportReferrer(this.receiver, referrer);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }
}
