package com.mx.garralia;

/** One hot word of the suggestion list's header row: its text, the address it opens (none: search the text) and its place. */
public class CachedSuggestion {
	public String url;
	public String title;
	public String position;
}
