package com.mx.garralia;

import java.util.List;

/** Finds suggestions for typed text in one data source ("content://mx.history", "content://suggestion.searchengine"). */
public interface SuggestionProvider {

	List<SuggestionItem> query(String dataSrc, String query);
}
