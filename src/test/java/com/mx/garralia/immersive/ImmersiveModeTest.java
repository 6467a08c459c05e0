package com.mx.garralia.immersive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.mx.garralia.preferences.PreferenceManager2;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Immersive mode: the system bars are hidden, and hidden again a while after the user brings them back. */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveModeTest {
	private static final int BARS_HIDDEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	@Test
	public void theBarsAreHiddenAndHiddenAgainAfterTheyShow() {
		Activity window = Robolectric.buildActivity(Activity.class).setup().get();
		PreferenceManager2.getInstance().init(window);
		ImmersiveModeManager immersive = ImmersiveModeManager.getInstance();
		immersive.setEnabled(true);
		View decor = window.getWindow().getDecorView();

		immersive.enterImmersiveMode(window.getWindow(), true);
		assertEquals(BARS_HIDDEN, decor.getSystemUiVisibility() & BARS_HIDDEN);

		// the user swipes the bars in
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(0, decor.getSystemUiVisibility() & BARS_HIDDEN);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(BARS_HIDDEN, decor.getSystemUiVisibility() & BARS_HIDDEN);

		// immersive mode turned off: the bars come back and stay
		immersive.setEnabled(false);
		immersive.restoreSystemUI(window.getWindow());
		assertEquals(0, decor.getSystemUiVisibility());
		decor.dispatchSystemUiVisibilityChanged(0);
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(0, decor.getSystemUiVisibility());
	}

	@Test
	public void aWindowThatLostTheFocusKeepsItsBars() {
		Activity window = Robolectric.buildActivity(Activity.class).setup().get();
		PreferenceManager2.getInstance().init(window);
		ImmersiveModeManager immersive = ImmersiveModeManager.getInstance();
		immersive.setEnabled(true);
		View decor = window.getWindow().getDecorView();
		immersive.enterImmersiveMode(window.getWindow(), true);
		immersive.enterImmersiveMode(window.getWindow(), false);

		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(0, decor.getSystemUiVisibility());
	}
}
