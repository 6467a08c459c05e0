package com.mx.garralia;

import android.os.AsyncTask;

import java.util.List;

/**
 * Asks the remote search engine for suggestions for the typed words (a second after typing stops)
 * and adds those not listed yet below the adapter's rows.
 */
final class SuggestionQueryTask extends AsyncTask<String, Void, List<SuggestionItem>> {
	final SuggestionAdapter adapter;

	SuggestionQueryTask(SuggestionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected List<SuggestionItem> doInBackground(String... words) {
		return SuggestionFilter.forDisplay(
				ProviderManager.getInstance().query("content://suggestion.searchengine", words[0]));
	}

	@Override
	protected void onPostExecute(List<SuggestionItem> items) {
		if (adapter.queryTask == this) {
			adapter.queryTask = null;
		}
		if (items == null || items.isEmpty()) {
			return;
		}
		adapter.setNotifyOnChange(false);
		for (SuggestionItem item : items) {
			if (adapter.getPosition(item) < 0) {
				adapter.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
