package com.mx.garralia.messagebox;

/** Hears a tap on a list's message bar, after the bar has sent its intent. */
public interface MessageBoxListener {
	void onMessageClick();
}
