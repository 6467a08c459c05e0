package com.mx.garralia;

/** Hears a tap on a hot word in the suggestion list's header row. */
public interface SuggestionListener {

	/** url is null or empty when the word is to be searched for; index and position say where the word sits. */
	void onSuggestionClick(String title, int index, String position, String url);
}
