package com.mx.garralia;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.List;

/**
 * Filters for the suggestion adapter: the rows for the typed text are built on the filter thread
 * and replace the adapter's rows on the main thread. A chosen row puts its address into the field
 * (its title when it has none).
 */
final class SuggestionFilter extends Filter {
	final SuggestionAdapter adapter;

	SuggestionFilter(SuggestionAdapter adapter) {
		this.adapter = adapter;
	}

	/** The typed text goes on as a String (the adapter's query message carries it), as Android's own filter thread hands it. */
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		String text = constraint == null ? null : constraint.toString();
		List<SuggestionItem> items = forDisplay(adapter.buildResults(text, true));
		FilterResults results = new FilterResults();
		results.values = items;
		results.count = items.size();
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.replaceAll((List<SuggestionItem>) results.values);
		adapter.notifyDataSetChanged();
	}

	@Override
	public CharSequence convertResultToString(Object result) {
		SuggestionItem item = (SuggestionItem) result;
		if (!TextUtils.isEmpty(item.url)) {
			return item.url;
		}
		return item.title == null ? "" : item.title;
	}

	/** Sets the lines the list shows: the subtitle as second line, the typed words highlighted. */
	static List<SuggestionItem> forDisplay(List<SuggestionItem> items) {
		if (items != null) {
			for (SuggestionItem item : items) {
				item.displayUrl = item.subtitle;
				item.keyword = item.query;
			}
		}
		return items;
	}
}
