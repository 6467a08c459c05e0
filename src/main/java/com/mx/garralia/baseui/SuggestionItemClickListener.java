package com.mx.garralia.baseui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.SuggestionItem;

/**
 * A tapped suggestion row opens its address. A row without one (such as "www.") has only been put
 * into the field, and the typing goes on after it.
 */
final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
	final AddressPanel panel;
	final AutoCompleteTextEditor editor;

	SuggestionItemClickListener(AddressPanel panel, AutoCompleteTextEditor editor) {
		this.panel = panel;
		this.editor = editor;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SuggestionItem item = (SuggestionItem) editor.getAdapter().getItem(position);
		if (TextUtils.isEmpty(item.url)) {
			editor.setSelection(editor.length());
			return;
		}
		AddressPanelCallback callback = panel.getListener();
		if (callback != null) {
			callback.openUrl(item.url, false);
			panel.hideKeyboard();
		}
	}
}
