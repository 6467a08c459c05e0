package com.mx.garralia.widget;

/** Hears which page a SlidableScreen moves to, as the move starts. */
public interface PageChangeListener {
	void onPageChanged(int page);
}
