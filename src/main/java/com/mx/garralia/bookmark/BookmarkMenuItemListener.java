/*
 * Applies a choice from the sort menu: the item id sets the view's sort order, which is then saved
 * and used to reload the current folder, so applySortOrder has to run first.
 */
package com.mx.garralia.bookmark;

import android.view.ContextMenu;

import com.mx.core.MenuItem;
import com.mx.core.MenuItemClickListener;

final class BookmarkMenuItemListener implements MenuItemClickListener {
    final BookmarkClientView view;
    
    BookmarkMenuItemListener(BookmarkClientView view) {
       this.view = view;
    }
    
    public final void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo info) {
       view.applySortOrder(item.getItemId());
       view.saveSortType(view.sortOrder);
       view.loadBookmarks(BookmarkClientView.currentFolderId, view.sortOrder);
    }
}
