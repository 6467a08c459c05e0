/*
 * Toggles the sort menu of a BookmarkClientView: a click while the menu shows dismisses it;
 * otherwise the sort menu is inflated into it, refreshed, marked with the current sort order and
 * shown anchored to the search hint view.
 */
package com.mx.garralia.bookmark;

import android.view.View;

import com.mx.core.MxMenuInflater;
import com.mx.garralia.R;
import com.mx.util.DebugLog;

final class BookmarkMenuClickListener implements View.OnClickListener {
    final BookmarkClientView view;
    
    final MxMenuInflater menuInflater;

    BookmarkMenuClickListener(BookmarkClientView view, MxMenuInflater menuInflater) {
       this.view = view;

       this.menuInflater = menuInflater;
    }

    public final void onClick(View v) {
       DebugLog.logEvent();

       // Nothing happens if the view has no options menu.
       if (view.optionsMenu != null) {
          if (view.optionsMenu.isShowing()) {
             view.optionsMenu.dismiss();
           } else {
             menuInflater.inflate(R.xml.bookmark_contextmenu_sort, view.optionsMenu);
             view.optionsMenu.refresh();
             
             view.updateSortIcon(view.sortOrder);
             view.optionsMenu.show(view.searchHintView);
          }
       }
    }
}
