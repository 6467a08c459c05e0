package com.mx.garralia.navigation;

import android.content.Context;

import com.mx.core.CoreHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps the views that show the quick dials (one per view class) and tells them when the dials
 * changed; it saves the phone grid's order after a drag and marks the dials for the cloud backup.
 */
public final class NavigationTracker {
	private static NavigationTracker instance;

	private final LinkedHashMap<String, QuickDialCallback> views = new LinkedHashMap<String, QuickDialCallback>();

	public static synchronized NavigationTracker getInstance() {
		if (instance == null) {
			instance = new NavigationTracker();
		}
		return instance;
	}

	/** Keeps the view; a view registered later under the same class name takes its place. */
	public synchronized void register(Context context, String className, QuickDialCallback view) {
		views.put(className, view);
	}

	private synchronized ArrayList<QuickDialCallback> registered() {
		return new ArrayList<QuickDialCallback>(views.values());
	}

	/** Every kept view loads the dials again. */
	public void reload() {
		for (QuickDialCallback view : registered()) {
			view.updateQuickDial();
		}
	}

	public static void refresh() {
		getInstance().reload();
	}

	/** Drops the cached dial icons and thumbnails, so that the next load makes them again. */
	public static void invalidate() {
		MxHomeView.drawableCache.clear();
		MxHomeViewTablet10.bitmapCache.clear();
	}

	/** Tells every listener of the quick-dial broadcast that the dials changed. */
	public static void notifyChanged() {
		NavigationHelper.notifyChanged("qd");
	}

	/** Saves the order the phone grid shows (the positions its items were given by the drag). */
	public static void syncOrder() {
		for (QuickDialCallback view : getInstance().registered()) {
			if (view instanceof MxHomeView) {
				CoreHelper.execute(new HomeViewTask((MxHomeView) view));
			}
		}
	}

	/** The dials changed: they are to be uploaded with the next cloud backup. */
	public static void requestSync() {
		DialRssSync.getInstance().setNeedUploadDial(true);
	}
}
