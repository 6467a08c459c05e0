package com.mx.garralia;

import android.view.View;

/** A tap on a hot word in the suggestion header: passes the word to the adapter's listener. */
final class SuggestionClickListener implements View.OnClickListener {
	final SuggestionAdapter adapter;
	final String title;
	final int index;
	final String position;
	final String url;

	SuggestionClickListener(SuggestionAdapter adapter, String title, int index, String position, String url) {
		this.adapter = adapter;
		this.title = title;
		this.index = index;
		this.position = position;
		this.url = url;
	}

	@Override
	public void onClick(View view) {
		if (adapter.listener != null) {
			adapter.listener.onSuggestionClick(title, index, position, url);
		}
	}
}
