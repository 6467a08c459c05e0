package com.mx.garralia.bookmark;

/** Deletes a bookmark, or a folder with all it holds, then shows the current folder again. */
final class DeleteTask implements Runnable {
	final BookmarkClientView view;
	final ItemTag tag;

	DeleteTask(BookmarkClientView view, ItemTag tag) {
		this.view = view;
		this.tag = tag;
	}

	@Override
	public void run() {
		BookmarkStore.delete(tag.id, tag.isFolder);
		view.postCursor(BookmarkStore.query(BookmarkClientView.currentFolderId, view.sortOrder));
	}
}
