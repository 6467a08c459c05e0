package com.mx.garralia.tabsync;

/** A tab open on another of the user's devices, as the list shows it. */
final class TabItem {
	String title;
	String url;

	TabItem(MxSyncTabClientView view) {
	}
}
