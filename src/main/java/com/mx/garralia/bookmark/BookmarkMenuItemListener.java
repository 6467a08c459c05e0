package com.mx.garralia.bookmark;

import android.view.ContextMenu;

import com.mx.core.MenuItem;
import com.mx.core.MenuItemClickListener;

final class BookmarkMenuItemListener implements MenuItemClickListener {
    final BookmarkClientView view;
    
    BookmarkMenuItemListener(BookmarkClientView view) {
       this.view = view;
    }
    
    /**
     * Applies the chosen item id, passes the sort order on, then reloads the current folder with
     * it.
     */
    public final void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo info) {
       BookmarkClientView.access$5400(view, item.getItemId());
       BookmarkClientView.access$7400(view, view.sortOrder);
       view.loadBookmarks(BookmarkClientView.currentFolderId, view.sortOrder);
    }
}
