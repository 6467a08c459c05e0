package com.mx.garralia.tabsync;

import com.mx.core.MxListView;

/** Pulling the tab list down past its top asks the server again. */
final class RefreshListener implements MxListView.RefreshListener {
	final MxSyncTabClientView view;

	RefreshListener(MxSyncTabClientView view) {
		this.view = view;
	}

	@Override
	public void onRefresh() {
		view.reload();
	}
}
