/*
 * Deletes a carousel item when its delete icon is clicked. It drops the item from the carousel
 * list and the view, renumbers the remaining items, calls deleteQuickDial and schedules the
 * background task, then flags syncs.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class RemoveItemClickListener
    implements android.view.View.OnClickListener
{

    final HomeItemHolder holder;
    final QuickDialItemData item;

    RemoveItemClickListener(HomeItemHolder holder, QuickDialItemData item)
    {
        super();
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view)
    {
        holder.homeView.carousels.remove(item);
        // removeViewAt uses item.position before renumbering, so that position must still match
        // the child index; removing position 1 of three then moves the old position 2 to 1.
        holder.homeView.removeViewAt(item.position);
        // Re-index the remaining items after removal
        for (int i = 0; i < holder.homeView.carousels.size(); i++)
        {
            holder.homeView.carousels.get(i).position = i;
        }

        MxHomeView.deleteQuickDial(holder.homeView, item);
        MxHomeView.scheduleBackgroundTask(holder.homeView);
        if (item.source == 6)
        {
            MxHomeView.startAddon(item.url);
        }
        // Removing the last item while in edit mode triggers a refresh.
        if (holder.homeView.carousels.size() <= 0 && holder.homeView.isEditMode())
        {
            holder.homeView.refreshIfVisible();
        }
        NavigationTracker.getInstance();
        NavigationTracker.requestSync();
        DialRssSync.getInstance().setNeedUploadDial(true);
    }
}
