/*
 * Popup list sized by the given width inside the parent. Picking an item hands it to the panel as
 * the new search engine, then records a UI statistic.
 */
package com.mx.garralia.baseui;

import android.view.ViewGroup;

import com.mx.garralia.statistics.StatisticsManager;
import com.mx.core.MenuItem;
import com.mx.core.PopupListView;

final class AddressResultView extends PopupListView
{

    final AddressPanel panel;

    AddressResultView(AddressPanel addressPanel, ViewGroup parent, int width)
    {
        super(parent, null, width);
        panel = addressPanel;
    }

    @Override
    protected final void onResultSelected(MenuItem menuItem)
    {
        panel.onSearchEngineChanged(menuItem);
        StatisticsManager.getInstance().recordUiButton(2, 5);
    }
}
