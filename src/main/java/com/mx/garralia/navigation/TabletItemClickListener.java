/*
 * Tap handler for the tablet quick-dial grid. The last position opens the add-quick-dial screen.
 * Any other position reads source, URL and screen mode directly from the clicked card and then
 * records statistics. Activities are started through the home view's own activity.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.util.DebugLog;

final class TabletItemClickListener implements AdapterView.OnItemClickListener
{
    final MxHomeViewTablet10 homeView;

    TabletItemClickListener(MxHomeViewTablet10 homeView)
    {
        super();
        this.homeView = homeView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        String s = (new StringBuilder("onItemClick is working: ")).append(" position: ").append(position).append(" id: ").append(id).toString();
        DebugLog.trace();
        if (position == adapterview.getAdapter().getCount() - 1)
        {
            Intent intent = new Intent(homeView.getActivity(), QuickDialAddActivity.class);
            intent.setAction("com.mx.quickdial.ADD_QUICKDIAL");
            homeView.getActivity().startActivity(intent);
            StatisticsManager.getInstance().recordUiButton(14, 1);
        } else
        {
            MxHomeViewTablet10.QuickDialItemView card = (MxHomeViewTablet10.QuickDialItemView) view;
            if (card.source == 6)
            {
                MxHomeViewTablet10.launchAddon(homeView, card.url);
            } else  if (card.url.equalsIgnoreCase("mx://apps"))
            {
                ((MxBrowserActivity)homeView.getActivity()).openHomeUrl("mx://apps", true);
            } else  if ("fullh".equals(card.screen) || "fullv".equals(card.screen))
            {
                Intent intent = new Intent(homeView.getActivity(), MxFullscreenWebviewActivity.class);
                intent.putExtra("url", card.url);
                intent.putExtra("orientation", card.screen);
                homeView.getActivity().startActivity(intent);
            } else
            {
                homeView.openNewUrl(card.url);
            }
            // The statistics title comes from the card's displayed text, not from stored data, so
            // it matches what the user saw.
            String title = card.titleView.getText().toString();
            StatisticsManager.getInstance().recordWebCount(7, title);
            StatisticsManager.getInstance().recordWebSort(title, card.url);
        }

    }
}
