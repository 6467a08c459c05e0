package com.mx.garralia.baseui;

/** The tag of a tab view being taken out of the strip: where it was, and the tab selected after it. */
final class TabRemoveTag {
	final TabWidget tabWidget;
	final int tabIndex;
	final int nextIndex;

	TabRemoveTag(TabWidget tabWidget, int tabIndex, int nextIndex) {
		this.tabWidget = tabWidget;
		this.tabIndex = tabIndex;
		this.nextIndex = nextIndex;
	}
}
