package com.mx.garralia.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The float button of fullscreen browsing: it shows the page's progress, then hides 3 s after the load. */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {
	private FloatButton button;
	private FrameLayout frame;

	@Before
	public void setUp() {
		Activity window = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new FrameLayout(window);
		window.setContentView(frame);
		button = new FloatButton(window, Robolectric.buildAttributeSet().build());
		frame.addView(button);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void itShowsTheProgressThenHidesThreeSecondsAfterTheLoad() {
		button.setVisibility(View.INVISIBLE);
		button.setState(FloatButton.STATE_PROGRESS);
		button.setProgress(40);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(FloatButton.STATE_PROGRESS, button.state);

		// the page has loaded
		button.setState(FloatButton.STATE_HIDDEN);
		assertEquals(FloatButton.STATE_NORMAL, button.state);
		shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, button.getVisibility());
		// then it fades out
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, button.getVisibility());
	}

	@Test
	public void aNewLoadKeepsItShown() {
		button.setState(FloatButton.STATE_NORMAL);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		button.setState(FloatButton.STATE_PROGRESS);
		button.setProgress(10);
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(FloatButton.STATE_PROGRESS, button.state);
	}

	@Test
	public void tapsAndLongPressesReachTheListener() {
		final int[] heard = new int[2];
		button.setButtonListener(new FloatButtonListener() {
			@Override
			public void onClick(View v) {
				heard[0]++;
			}

			@Override
			public boolean onLongClick(View v) {
				heard[1]++;
				return true;
			}
		});
		button.performClick();
		button.performLongClick();
		assertEquals(1, heard[0]);
		assertEquals(1, heard[1]);
	}
}
