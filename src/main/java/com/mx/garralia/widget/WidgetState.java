package com.mx.garralia.widget;

/** What the home-screen widget has to show: nothing usable yet, a channel with news, or a channel without. */
public enum WidgetState {
	UN_INIT, NORMAL, NON_DATA
}
