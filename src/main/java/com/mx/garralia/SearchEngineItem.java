package com.mx.garralia;

import android.graphics.drawable.Drawable;

/** A search engine as SearchEngineManager loads it: its menu id, name, title, icon and URL template ("%s" for the words). */
public class SearchEngineItem {
	public int id;
	public String name;
	public String title;
	public String url;
	public Drawable icon;

	SearchEngineItem(SearchEngineManager manager) {
	}
}
