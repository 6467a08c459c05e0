/*
 * Drives the rotating icon of one quick-dial cell. bind attaches the data and a cell view. start
 * posts a shared task on the home view when the item has a carousel, and stop cancels it. After
 * stop, the stopped flag stays set, so start does nothing until reset clears it.
 */
package com.mx.garralia.navigation;

import com.mx.util.DebugLog;

final class CarouselController
{
    int delay;
    private Runnable guts;
    QuickDialItemData item;
    final MxHomeView homeView;
    boolean stopped;
    CarouselItemView view;

    CarouselController(MxHomeView homeView)
    {
        super();
        this.homeView = homeView;
        stopped = false;
        delay = 5000;
        // One task instance is reused for every post, so removeCallbacks with the same object can
        // cancel whichever copy is pending.
        guts = new CarouselTask(this);
    }

    public final void reset()
    {
        stopped = false;
    }

    public final void bind(QuickDialItemData data, CarouselItemView itemView)
    {
        // cancelPending runs before view is reassigned, so it clears the old cell's animations;
        // rebinding the same view leaves its rotation running.
        if (view != itemView)
        {
            cancelPending();
            itemView.switcher.setImageDrawable(data.getCurrentItem().getIcon());
        }
        item = data;
        view = itemView;
    }

    public final void start()
    {
        if (!stopped && item != null && view != null)
        {
            if (item.hasCarousel())
            {
                view.startSwitchAnimation();
                // Removing before posting keeps at most one copy of the task queued, even when
                // start is called repeatedly.
                homeView.removeCallbacks(guts);
                homeView.post(guts);
            }
            String s = (new StringBuilder("start carousel ")).append(item.title).append(" in ").append(this).toString();
            DebugLog.log();
        }
    }

    public final void stop()
    {
        if (!stopped)
        {
            stopped = true;
            cancelPending();
            String s = (new StringBuilder("stop carousel ")).append(this).toString();
            DebugLog.log();
        }
    }

    private void cancelPending()
    {
        homeView.removeCallbacks(guts);
        if (view != null)
        {
            view.clearSwitchAnimation();
        }
    }
}
