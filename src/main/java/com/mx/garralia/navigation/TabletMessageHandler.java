/*
 * Runs refresh work for the tablet home view on the looper of the thread that created the handler.
 * Messages 101, 102 and 103 first drop any further queued copies of themselves, so a burst of
 * identical requests collapses into one refresh.
 */
package com.mx.garralia.navigation;

import android.os.Handler;
import android.os.Message;

final class TabletMessageHandler extends Handler
{
    final MxHomeViewTablet10 homeView;

    TabletMessageHandler(MxHomeViewTablet10 homeView)
    {
        super();
        this.homeView = homeView;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            return;

        case 101:
            removeMessages(101);
            homeView.refreshCursor();
            return;

        case 102:
            removeMessages(102);
            // Registers the view with NavigationTracker before refreshing, so the view is registered by
            // the time the refreshed data shows.
            NavigationTracker.getInstance().register(homeView.getContext(), homeView.getClass().getName(), homeView);
            homeView.refreshCursor();
            return;

        case 103:
            removeMessages(103);
            // The cursor is reloaded before the grid is rebuilt so the grid uses fresh data; the
            // tracker registration here uses the activity as its context.
            MxHomeViewTablet10.reloadCursor(homeView);
            MxHomeViewTablet10.rebuildGrid(homeView);
            NavigationTracker.getInstance().register(homeView.getActivity(), homeView.getClass().getName(), homeView);
            return;

        case 1:
            // Progress messages refresh only while the view is active; arg1 is forwarded as the
            // progress value.
            if (homeView.isActive())
            {
                homeView.refreshCursor();
                homeView.notifyUpdateProgress(message.arg1);
                return;
            }
            break;

        case 8388626: 
            // For this message, arg1 0 is ignored and 1 refreshes the cursor; any other value does
            // nothing.
            if (message.arg1 == 0)
            {
                return;
            }
            if (message.arg1 == 1)
            {
                homeView.refreshCursor();
                return;
            }
            break;
        }
    }
}
