package com.mx.garralia;

import android.content.Context;

import java.util.ArrayList;

/** The hot words the suggestion header shows while nothing is typed: the default_hot_words list, each to be searched for. */
public final class DefaultSuggestions {
	private static DefaultSuggestions instance;

	private final Context context;

	private DefaultSuggestions(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DefaultSuggestions getInstance(Context context) {
		if (instance == null) {
			instance = new DefaultSuggestions(context);
		}
		return instance;
	}

	/** A new list on each call, since the adapter clears the list it holds. */
	public ArrayList<CachedSuggestion> getSuggestions() {
		ArrayList<CachedSuggestion> list = new ArrayList<CachedSuggestion>();
		String[] words = context.getResources().getStringArray(R.array.default_hot_words);
		for (int i = 0; i < words.length; i++) {
			CachedSuggestion word = new CachedSuggestion();
			word.title = words[i];
			word.position = String.valueOf(i);
			list.add(word);
		}
		return list;
	}
}
