package com.mx.garralia;

import com.mx.core.HandlerTask;

final class ActivityRestoreTask extends HandlerTask
{
    final MxBrowserActivity activity;

    ActivityRestoreTask(MxBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void execute()
    {
        // result and param come from the HandlerTask base class and are passed through unchanged.
        activity.restoreCrowdInBackground(result, param);
    }
}
