package com.mx.garralia.history;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

/**
 * Searches the history as the user types: any text shows the matching pages (title or address)
 * in place of the grouped list, and no text brings the grouped list back. A tap on a match opens it.
 */
final class SearchTextWatcher implements TextWatcher, AdapterView.OnItemClickListener {
	final MxHistoryClientView view;

	SearchTextWatcher(MxHistoryClientView view) {
		this.view = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString().trim();
		if (text.length() == 0) {
			view.searchListView.setVisibility(View.GONE);
			view.listView.setVisibility(View.VISIBLE);
			return;
		}
		view.searchListView.setOnItemClickListener(this);
		view.searchListView.setItems(HistoryItem.readAll(HistoryDao.queryByKeyword(text)));
		view.searchListView.setVisibility(View.VISIBLE);
		view.listView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
		view.openNewUrl(view.searchListView.getItem(position).url, true);
	}
}
