/*
 * Handles taps on cells in the phone home grid. In edit mode a tap only refreshes the view.
 * Otherwise the last position opens the add-quick-dial screen. Any other position takes the
 * current carousel entry from the cell's tag, opens it by one of four routes, and records
 * statistics. The activity is reached through the parent pager's browser home view, so the home
 * view must sit directly inside an MxBrowserHomeView.MxViewPager.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.StatisticsReporter;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.util.DebugLog;

final class HomeItemClickListener implements AdapterView.OnItemClickListener
{
    final MxHomeView homeView;

    HomeItemClickListener(MxHomeView homeView)
    {
        super();
        this.homeView = homeView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        String s = (new StringBuilder("onItemClick is working: ")).append(" position: ").append(position).append(" id: ").append(id).toString();
        DebugLog.trace();
        if (homeView.isEditMode())
        {
            homeView.refreshIfVisible();
            return;
        }
        MxBrowserHomeView.MxViewPager mxviewpager = (MxBrowserHomeView.MxViewPager)homeView.getParent();
        MxBrowserHomeView mxbrowserhomeview = mxviewpager.browserHomeView;
        MxBrowserActivity mxbrowseractivity = (MxBrowserActivity)mxbrowserhomeview.getActivity();
        // The last grid cell is the "add quick dial" entry
        if (position == adapterview.getAdapter().getCount() - 1)
        {
            Intent intent = new Intent(mxbrowseractivity, QuickDialAddActivity.class);
            intent.setAction("com.mx.quickdial.ADD_QUICKDIAL");
            mxbrowseractivity.startActivity(intent);
            StatisticsManager.getInstance().recordUiButton(14, 1);
            StatisticsReporter.getInstance().record("add_new_quick_dialog");
            return;
        }
        // The clicked view must be a CarouselItemView whose tag holds its QuickDialItemData; the
        // entry currently shown, not the item as a whole, decides what opens.
        QuickDialCarouselItem item = ((QuickDialItemData)((CarouselItemView)view).getTag()).getCurrentItem();
        if (item.source == 6)
        {
            MxHomeView.launchAddon(homeView, item.url);
        } else
        if (item.url.equalsIgnoreCase("mx://apps"))
        {
            mxbrowseractivity.openHomeUrl("mx://apps", true);
        } else
        if ("fullh".equals(item.screen) || "fullv".equals(item.screen))
        {
            Intent intent = new Intent(mxbrowseractivity, MxFullscreenWebviewActivity.class);
            intent.putExtra("url", item.url);
            intent.putExtra("orientation", item.screen);
            mxbrowseractivity.startActivity(intent);
        } else
        {
            mxbrowserhomeview.openNewUrl(item.url);
        }
        // Every route reaches this recording, while the add entry returns earlier with its own
        // counters; the reporter event embeds the title, so title News gives
        // quick_dialog_item_News.
        String title = item.title;
        StatisticsManager.getInstance().recordWebCount(7, title);
        StatisticsManager.getInstance().recordWebSort(title, item.url);
        StatisticsReporter.getInstance().record((new StringBuilder("quick_dialog_item_")).append(title).toString());
    }
}
