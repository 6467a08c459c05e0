package com.mx.garralia.multiplesdk;

import android.view.View;

/** A button of the side page up/down toolbar: runs the tab's command of the button's id (see MxWebClientView.handleCommand). */
final class SideToolbarPageUpListener implements View.OnClickListener {

	final MxWebClientView webClientView;

	SideToolbarPageUpListener(MxWebClientView webClientView) {
		this.webClientView = webClientView;
	}

	@Override
	public void onClick(View v) {
		webClientView.handleCommand(v.getId(), v);
	}
}
