/*
 * Builds the popup menu for tablet quick-dial items and adapts it to the item it is shown for.
 * createPopupWindow inflates the layout and wires the shortcut, open and delete buttons to
 * listeners that hold this object. bindPosition then stores the position and chooses which buttons
 * show. createPopupWindow must run before bindPosition, because bindPosition changes the views it
 * creates.
 */
package com.mx.garralia.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.util.DebugLog;

final class QuickDialMenu
    implements PopupMenuProvider
{

    final MxHomeViewTablet10 homeView;
    private LinearLayout menuLayout;
    private TextView shortcutButton;
    private TextView openButton;
    private TextView deleteButton;
    /**
     * Set by bindPosition and read by the delete and open listeners when their button is clicked,
     * so it must be bound before the popup is used.
     */
    int position;

    QuickDialMenu(MxHomeViewTablet10 homeView)
    {
        super();
        this.homeView = homeView;
    }

    @Override
    public final PopupWindow createPopupWindow()
    {
        menuLayout = (LinearLayout)LayoutInflater.from(homeView.getActivity()).inflate(R.layout.quickdial_pop_view, null);
        menuLayout.setBackgroundResource(R.drawable.nav_add_bg);
        // The popup is sized to its content.
        PopupWindow popupwindow = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shortcutButton = (TextView)menuLayout.findViewById(R.id.qd_menu_shortcut);
        shortcutButton.setOnClickListener(new MenuShortcutListener(this));
        openButton = (TextView)menuLayout.findViewById(R.id.qd_menu_open);
        openButton.setOnClickListener(new MenuOpenListener(this));
        deleteButton = (TextView)menuLayout.findViewById(R.id.qd_menu_delete);
        deleteButton.setOnClickListener(new MenuDeleteListener(this));
        return popupwindow;
    }

    @Override
    public final void bindPosition(int position)
    {
        this.position = position;
        int source = MxHomeViewTablet10.getItemSource(homeView, position);
        String url = MxHomeViewTablet10.getItemUrl(homeView, position);
        boolean deletable = MxHomeViewTablet10.isItemDeletable(homeView, position);
        String s1 = (new StringBuilder("url = ")).append(url).toString();
        DebugLog.trace();
        // Items whose source is 6 show open and delete but no shortcut, whatever isItemDeletable
        // returns.
        if (source == 6)
        {
            menuLayout.setVisibility(View.VISIBLE);
            shortcutButton.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            return;
        }
        // Other items show the menu only when the home view says they are deletable. In that case
        // they get shortcut and delete but no open.
        if (!deletable)
        {
            // Only the layout is hidden here and the buttons keep their previous visibility; each
            // visible branch sets all three buttons again, so nothing stale shows later.
            menuLayout.setVisibility(View.GONE);
            return;
        } else
        {
            menuLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            shortcutButton.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            return;
        }
    }
}
