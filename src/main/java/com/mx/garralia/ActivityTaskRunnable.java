/*
 * Runnable wrapper that, when run, calls the activity's handleManualTaskInUIThread, so it can be
 * posted to a thread or handler queue.
 */
package com.mx.garralia;

final class ActivityTaskRunnable implements Runnable
{
    final MxBrowserActivity activity;

    ActivityTaskRunnable(MxBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.handleManualTaskInUIThread();
    }
}
