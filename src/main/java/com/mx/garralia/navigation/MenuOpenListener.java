/*
 * Open action of the tablet popup menu. For an item whose source is 6 it reads the url column from
 * the adapter's cursor at the bound position and starts that add-on. For any source, it then
 * closes the popup, counts the button and requests a sync.
 */
package com.mx.garralia.navigation;

import android.database.Cursor;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class MenuOpenListener
    implements android.view.View.OnClickListener
{

    final QuickDialMenu menu;

    MenuOpenListener(QuickDialMenu menu)
    {
        super();
        this.menu = menu;
    }

    @Override
    public final void onClick(View view)
    {
        if (MxHomeViewTablet10.getItemSource(menu.homeView, menu.position) == 6)
        {
            Cursor cursor = (Cursor)menu.homeView.adapter.getItem(menu.position);
            String s = cursor.getString(cursor.getColumnIndex("url"));
            MxHomeViewTablet10.startAddon(s);
        }
        menu.homeView.gridView.dismissPopup();
        StatisticsManager.getInstance().recordUiButton(15, 1);
        NavigationTracker.getInstance();
        NavigationTracker.requestSync();
    }
}
