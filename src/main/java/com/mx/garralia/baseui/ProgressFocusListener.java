package com.mx.garralia.baseui;

import android.view.View;
import android.widget.EditText;

/** Wraps the text view's focus listener: on gaining focus the whole address is selected, so typing replaces it. */
final class ProgressFocusListener implements View.OnFocusChangeListener {
	final ProgressTextView owner;
	final View.OnFocusChangeListener wrapped;

	ProgressFocusListener(ProgressTextView owner, View.OnFocusChangeListener wrapped) {
		this.owner = owner;
		this.wrapped = wrapped;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus && owner.textView instanceof EditText) {
			((EditText) owner.textView).selectAll();
		}
		if (wrapped != null) {
			wrapped.onFocusChange(view, hasFocus);
		}
	}
}
