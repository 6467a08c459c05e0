package com.mx.garralia.baseui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

/**
 * Enter in the address field opens what is typed. While a row of the drop-down is selected with
 * the keys, Enter is left to the field, which picks that row.
 */
final class AddressKeyListener implements View.OnKeyListener {
	final AddressPanel panel;

	AddressKeyListener(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		AutoCompleteTextView editor = (AutoCompleteTextView) view;
		if (editor.isPopupShowing() && editor.getListSelection() != ListView.INVALID_POSITION) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			editor.dismissDropDown();
			panel.submitUrl();
			return panel.markJustSubmitted();
		}
		return true;
	}
}
