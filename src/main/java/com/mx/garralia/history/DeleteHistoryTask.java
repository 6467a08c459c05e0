package com.mx.garralia.history;

/** Deletes one history row in the background, then reloads the history screen. */
final class DeleteHistoryTask implements Runnable {
	final MxHistoryClientView view;
	final int id;

	DeleteHistoryTask(MxHistoryClientView view, int id) {
		this.view = view;
		this.id = id;
	}

	@Override
	public void run() {
		HistoryDao.deleteById(id);
		view.handler.sendEmptyMessage(UiHandler.MSG_RELOAD);
	}
}
