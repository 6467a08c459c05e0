package com.mx.garralia.navigation.reader;

/** Runs once for each page the reader turns to: its item counts as read, and its section's unread count follows. */
final class LoadDataTask implements Runnable {
	final ReaderPageChangeListener listener;
	final ReaderItem item;

	LoadDataTask(ReaderPageChangeListener listener, ReaderItem item) {
		this.listener = listener;
		this.item = item;
	}

	@Override
	public void run() {
		ReaderDao.markItemRead(item.itemId, item.sectionId);
		item.hasRead = true;
		ReaderManager.getInstance(listener.view.getContext()).updateCounts(item.sectionId);
	}
}
