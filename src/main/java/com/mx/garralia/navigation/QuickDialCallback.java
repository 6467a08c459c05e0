package com.mx.garralia.navigation;

/**
 * A view that shows the quick dials; NavigationTracker tells it when they changed.
 */
public interface QuickDialCallback {
	void updateQuickDial();
}
