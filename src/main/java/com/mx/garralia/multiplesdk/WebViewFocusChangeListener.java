package com.mx.garralia.multiplesdk;

import android.view.View;

/** When the page loses the focus, the tab leaves text selection. */
final class WebViewFocusChangeListener implements View.OnFocusChangeListener {

	final MxWebClientView webClientView;

	WebViewFocusChangeListener(MxWebClientView webClientView) {
		this.webClientView = webClientView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus && webClientView.isSelectTextMode()) {
			webClientView.cancelSelectTextMode();
		}
	}
}
