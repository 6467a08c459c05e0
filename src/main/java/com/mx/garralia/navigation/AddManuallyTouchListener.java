package com.mx.garralia.navigation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A touch on the add form outside its fields puts the keyboard away.
 */
final class AddManuallyTouchListener implements View.OnTouchListener {
	final QuickDialAddManuallyFragment fragment;

	AddManuallyTouchListener(QuickDialAddManuallyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return false;
	}
}
