/*
 * Keeps the address panel in step with typing, and only the after-change callback acts. It first
 * tells the panel of the new text, then refreshes the clear button and finally tells the editor
 * the text was updated.
 */
package com.mx.garralia.baseui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.util.DebugLog;

final class AddressTextWatcher
    implements TextWatcher
{

	final AddressPanel panel;
	final AutoCompleteTextEditor editor;

	AddressTextWatcher(AddressPanel addresspanel, AutoCompleteTextEditor autocompletetexteditor)
	{
		super();
		panel = addresspanel;
		editor = autocompletetexteditor;
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	public final void afterTextChanged(Editable editable)
	{
		panel.notifyTextChanged(editable);
		String s = (new StringBuilder("after:")).append(editable).toString();
		DebugLog.verbose();
		// Emptying the field, for instance by deleting its last character, puts the engine icon
		// back, clears the favicon and marks the text as a search before the clear button is
		// updated.
		if(editable.length() == 0)
		{
			panel.engineIcon.setVisibility(View.VISIBLE);
			panel.setFavicon(null);
			panel.resetEngineIcon();
			panel.isSearchText = true;
		}
		panel.updateClearButton(editable);
		editor.onTextUpdated();
	}
}
