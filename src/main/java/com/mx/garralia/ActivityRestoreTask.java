package com.mx.garralia;

final class ActivityRestoreTask extends Task
{
    final MxBrowserActivity activity;

    ActivityRestoreTask(MxBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void execute()
    {
        // result and param come from the Task base class and are passed through unchanged.
        activity.restoreCrowdInBackground(result, param);
    }
}
