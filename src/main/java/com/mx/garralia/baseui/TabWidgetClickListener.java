/*
 * Turns a tap on a tab into an action. It finds the tapped view's index among the widget's
 * children. A different tab goes to the selection listener, if one is set, while a tap on the
 * current tab goes to the panel's callback along with a UI statistic.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class TabWidgetClickListener
    implements View.OnClickListener
{

    final TabWidget tabWidget;

    TabWidgetClickListener(TabWidget tabwidget)
    {
        super();
        tabWidget = tabwidget;
    }

    public final void onClick(View view)
    {
        int i = -1;
        for(int j = 0; j < tabWidget.getChildCount(); j++)
            if(tabWidget.getChildAt(j).equals(view))
            {
                i = j;
                break;
            }

        // A view that matches no child leaves i at -1, which is passed on as is.
        if(tabWidget.currentIndex != i)
        {
            if(tabWidget.selectionListener != null)
                tabWidget.selectionListener.onTabSelected(i);
        } else
        {
            tabWidget.tabPanel.callback.onCurrentTabClick(i);
            StatisticsManager.getInstance().recordUiButton(1, 1);
        }
    }
}
