package com.mx.garralia.baseui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Wraps the text view's touch listener. The tap that focuses the field keeps the whole address
 * selected (the text view would put the cursor at the tap) and opens the keyboard.
 */
final class ProgressTouchListener implements View.OnTouchListener {
	final ProgressTextView owner;
	final View.OnTouchListener wrapped;
	private boolean focusedAtDown;

	ProgressTouchListener(ProgressTextView owner, View.OnTouchListener wrapped) {
		this.owner = owner;
		this.wrapped = wrapped;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (wrapped != null && wrapped.onTouch(view, event)) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			focusedAtDown = owner.textView.isFocused();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !focusedAtDown) {
			// gaining focus selects the address (ProgressFocusListener)
			owner.textView.requestFocus();
			owner.textView.performClick();
			((InputMethodManager) view.getContext().getSystemService("input_method"))
					.showSoftInput(owner.textView, 0);
			return true;
		}
		return false;
	}
}
