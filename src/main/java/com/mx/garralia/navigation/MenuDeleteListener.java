/*
 * Delete action of the tablet popup menu: it removes the item at the menu's bound position, closes
 * the popup, then asks the navigation tracker to sync.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class MenuDeleteListener
    implements android.view.View.OnClickListener
{

    final QuickDialMenu menu;

    MenuDeleteListener(QuickDialMenu menu)
    {
        super();
        this.menu = menu;
    }

    @Override
    public final void onClick(View view)
    {
        MxHomeViewTablet10.deleteItem(menu.homeView, menu.position);
        menu.homeView.gridView.dismissPopup();
        NavigationTracker.getInstance();
        NavigationTracker.requestSync();
    }
}
