package com.mx.garralia.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.preferences.PreferenceManager2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the quick-dial tests share: starting the browser as the launcher does, waiting, finding views. */
final class QuickDialTesting {

	/** A fresh database and settings for this test's app, then the browser window with its start-up run. */
	static MxBrowserActivity startBrowser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SyncFixture.reset(DatabaseManager.class);
		PreferenceManager2.getInstance().init(app);
		AppEnvironment.getInstance().init(app);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setClass(app, MxBrowserActivity.class);
		MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs the main queue (and the frames) until done, while the background threads work. */
	static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The titles of the shown dials, in their order, as the quick-dial table gives them. */
	static List<String> storedTitles() {
		List<String> titles = new ArrayList<String>();
		Cursor cursor = NavigationHelper.queryQuickDials(AppEnvironment.getInstance().getLanguage());
		while (cursor.moveToNext()) {
			titles.add(cursor.getString(cursor.getColumnIndex("title")));
		}
		cursor.close();
		return titles;
	}

	static MotionEvent touch(int action, View child) {
		return touch(action, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
	}

	static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}
}
