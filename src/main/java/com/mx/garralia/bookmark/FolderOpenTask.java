package com.mx.garralia.bookmark;

/** Leaves a folder: makes its parent the current folder and loads the parent's rows. */
final class FolderOpenTask implements Runnable {
	final BookmarkClientView view;
	final long leftFolderId;

	FolderOpenTask(BookmarkClientView view, long leftFolderId) {
		this.view = view;
		this.leftFolderId = leftFolderId;
	}

	@Override
	public void run() {
		ItemTag left = BookmarkStore.getFolder(leftFolderId);
		long parentId = left == null ? 0 : left.parentId;
		ItemTag parent = parentId == 0 ? null : BookmarkStore.getFolder(parentId);
		BookmarkClientView.currentFolderId = parentId;
		BookmarkClientView.currentFolderTitle = parent == null ? null : parent.title;
		view.postCursor(BookmarkStore.query(parentId, view.sortOrder));
	}
}
