package com.mx.garralia.baseui;

/** Told when the user taps a tab of the strip that is not the current one. */
interface TabSelectionListener {

	void onTabSelected(int index);
}
