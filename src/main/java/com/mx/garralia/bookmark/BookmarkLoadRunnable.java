/*
 * Loads one folder's bookmarks: refreshes the view's sort order from its saved setting, queries
 * BookmarkStore for rows under parentId in that order, and hands the cursor to the view's
 * postCursor.
 */
package com.mx.garralia.bookmark;

import android.database.Cursor;

final class BookmarkLoadRunnable implements Runnable {
   final long parentId;
   final String searchText;
   final BookmarkClientView view;
   BookmarkLoadRunnable(BookmarkClientView view, long parentId, String searchText) {
      this.view = view;
      this.parentId = parentId;
      this.searchText = searchText;
   }

   public final void run() {
      view.sortOrder = view.loadSortType();
      Cursor c =  BookmarkStore.query(parentId, view.sortOrder);

      view.postCursor(c);
   }
}
