package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.util.DebugLog;

/**
 * Click handler for the 10-inch tablet grid. It has no edit-mode check, so taps always open
 * something. The last cell opens the add screen.
 */
final class TabletItemClickListener implements AdapterView.OnItemClickListener
{
    final MxHomeViewTablet10 homeView;

    TabletItemClickListener(MxHomeViewTablet10  mxhomeviewtablet10)
    {
        super();
        homeView = mxhomeviewtablet10;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        String s = (new StringBuilder("onItemClick is working: ")).append(" position: ").append(i).append(" id: ").append(l).toString();
        DebugLog.trace();
        if (i == adapterview.getAdapter().getCount() - 1)
        {
            Intent intent = new Intent(homeView.getActivity(), QuickDialAddActivity.class);
            intent.setAction("com.mx.quickdial.ADD_QUICKDIAL");
            homeView.getActivity().startActivity(intent);
            StatisticsManager.getInstance().recordUiButton(14, 1);
        } else
        {
            // The clicked view must be a QuickDialItemView; url, source and screen are read
            // directly from it.
            view = (com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView)view;
            // Source 6 items are handed to the home view's own handler and not opened as a page.
            if (((com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView) (view)).source == 6)
            {
                String s1 = ((com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView) (view)).url;
                MxHomeViewTablet10.launchAddon(homeView, s1);
            } else  if (((com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView) (view)).url.equalsIgnoreCase("mx://apps"))
            {
                ((MxBrowserActivity)homeView.getActivity()).openHomeUrl("mx://apps", true);
            } else  if ("fullh".equals(((com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView) (view)).screen) || "fullv".equals(((com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView) (view)).screen))
            {
                Intent intent = new Intent(homeView.getActivity(), MxFullscreenWebviewActivity.class);
                intent.putExtra("url", ((com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView) (view)).url);
                intent.putExtra("orientation", ((com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView) (view)).screen);
                homeView.getActivity().startActivity(intent);
            } else
            {
                homeView.openNewUrl(((com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView) (view)).url);
            }
            // The title comes from the on-screen text view, not from stored data, so statistics
            // record what the cell shows.
            String title = ((com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView) (view)).titleView.getText().toString();
            StatisticsManager.getInstance().recordWebCount(7, title);
            StatisticsManager.getInstance().recordWebSort(title, ((com.mx.garralia.navigation.MxHomeViewTablet10.QuickDialItemView) (view)).url);
        }

    }
}
