/*
 * Performs the browser activity's deferred startup the first time the main thread's message queue
 * goes idle. It initializes the application and the view manager, restores saved view state,
 * registers preference, broadcast and logout listeners, and builds the UI. It then replays intents
 * that arrived before startup finished, schedules delayed notify messages and loads device and
 * tracking setup.
 */
package com.mx.garralia;

import android.content.Intent;
import android.os.Bundle;
import android.os.MessageQueue;
import android.view.View;

import com.kochava.android.tracker.Feature;
import com.mx.garralia.download.DownloadInitializer;
import com.mx.garralia.navigation.DialRssSync;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.util.DeviceInfo;
import com.mx.core.AppBroadcaster;
import com.mx.util.DebugLog;
import com.mx.util.LoginValidator;

final class StartupIdleHandler implements MessageQueue.IdleHandler
{
    final  MxBrowserActivity activity;
    final Bundle savedState;

    StartupIdleHandler(MxBrowserActivity activity, Bundle bundle)
    {
        this.activity = activity;
        savedState = bundle;
    }

    @Override
    public final boolean queueIdle()
    {
        // LoginValidator.begin here and LoginValidator.end further down bracket most of the
        // startup sequence, so the two calls must stay paired.
        LoginValidator.begin();
        ((MxBrowser) activity.getApplication()).init();
        // The view manager is assigned here so that getViewManager on the next line returns it
        // when savedState is restored.
        activity.mViewManager = activity.createViewManager();
        activity.getViewManager().restoreState(savedState);
        PreferenceManager2.getInstance().addObserver(activity.new PreferenceObserver());
        ClientViewRegistry.getInstance();
        ClientViewRegistry.initialize(activity);
        activity.setupUI();

        // On a fresh start the splash view is removed from the main frame if it is present; when
        // restoring state it is left in place and only traced.
        if (!activity.restoringState)
        {
            String message = "restore.splashView:" + activity.restoringState;
            DebugLog.trace();
            View componentView = activity.getMainFrame().findViewById(R.id.splash);
            if (componentView != null)
            {
                activity.getMainFrame().removeView(componentView);
            }
        }
        else
        {
            String message = "restore.splashView:" + activity.restoringState;
            DebugLog.trace();
        }
        DownloadInitializer.initialize(activity);

        activity.updateUrlIconBounds();

        DialRssSync.getInstance().start(activity);
        AppBroadcaster.getInstance();
        AppBroadcaster.register(activity);
        // Any device type other than "phone" has the guide tips turned off.
        if (!AppEnvironment.deviceType.equals("phone"))
        {
            GuideTipManager.getInstance().disableGuide();
        }
        activity.registerLogoutBroadcast();
        // Intents collected before startup finished are replayed in list order through
        // onNewIntent, after setupUI has built the UI they act on.
        if (activity.pendingIntents != null)
        {
            for (int i = 0; i < activity.pendingIntents.size(); i++)
            {
                Intent intent = (Intent) activity.pendingIntents.get(i);
                activity.onNewIntent(intent);
            }
        }

        // Both notify messages are posted one second later rather than handled inline during
        // startup.
        activity.getNotifyHandler().sendEmptyMessageDelayed(1005, 1000L);
        activity.getNotifyHandler().sendEmptyMessageDelayed(1004, 1000L);

        activity.handleTutorial();
        activity.setLoginIconAnimation();
        ProviderManager.getInstance().load("provider://default");
        activity.applyFullscreenMode();
        LoginValidator.end();
        activity.parseBrowserIntent(activity.getIntent());

        DeviceInfo.load(activity.getBaseContext());

        DeviceInfo.load(activity.getBaseContext());

        // debugMode is read only after DeviceInfo.load has run.
        AppEnvironment.debugMode = DeviceInfo.isDebug();

        new Feature(activity.getBaseContext(), "YOUR_KOCHAVA_APP_ID");
        Feature.setErrorDebug(true);
        Feature.enableDebug(true);
        // Returning false tells the MessageQueue to remove this IdleHandler, so the whole sequence
        // runs once per registration.
        return false;
    }
}
