package com.mx.garralia.messagebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.garralia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Message bars: a bar shows its text, its action sends its intent, and close takes it away. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
	private Activity window;
	private FrameLayout frame;

	@Before
	public void setUp() {
		window = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new FrameLayout(window);
		window.setContentView(frame);
	}

	@Test
	public void theBarShowsItsTextAndItsActionSendsTheIntent() {
		SimpleMessageBox box = new SimpleMessageBox(window);
		box.show(frame, "A new version is ready", "Update", new Intent("com.example.action.UPDATE"));
		assertEquals(1, frame.getChildCount());
		assertEquals("A new version is ready", ((TextView) frame.findViewById(R.id.message_box_content)).getText().toString());
		assertEquals("Update", ((TextView) frame.findViewById(R.id.fun_action)).getText().toString());

		frame.findViewById(R.id.fun_action).performClick();
		assertEquals("com.example.action.UPDATE", shadowOf(window).getNextStartedActivity().getAction());
		assertEquals(0, frame.getChildCount());

		// an intent of type broadcast is broadcast
		box.show(frame, "Synced", "Show", new Intent("com.example.action.SYNCED").putExtra("type", "broadcast"));
		frame.findViewById(R.id.fun_action).performClick();
		assertEquals("com.example.action.SYNCED",
				shadowOf(window.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void closeTakesTheBarAwayWithoutSending() {
		SimpleMessageBox box = new SimpleMessageBox(window);
		box.show(frame, "Offline pages are ready", null, new Intent("com.example.action.OPEN"));
		assertEquals(View.GONE, frame.findViewById(R.id.fun_action).getVisibility());
		frame.findViewById(R.id.close_messagebox).performClick();
		assertEquals(0, frame.getChildCount());
		assertNull(shadowOf(window).getNextStartedActivity());
	}

	@Test
	public void theListBarSendsItsIntentThenHides() {
		TopListViewMessageBox bar = new TopListViewMessageBox(window);
		frame.addView(bar);
		final int[] clicks = new int[1];
		bar.setMessage("3 new items");
		bar.setIntent(new Intent("com.example.action.NEW_ITEMS"));
		bar.setListener(new MessageBoxListener() {
			@Override
			public void onMessageClick() {
				clicks[0]++;
			}
		});
		bar.show();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("3 new items", ((TextView) bar.findViewById(R.id.getMessageField)).getText().toString());
		bar.performClick();
		assertEquals("com.example.action.NEW_ITEMS", shadowOf(window).getNextStartedActivity().getAction());
		assertEquals(1, clicks[0]);
		assertEquals(View.GONE, bar.getVisibility());

		// close: hidden, nothing sent
		bar.show();
		bar.findViewById(R.id.message_bar_close).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertNull(shadowOf(window).getNextStartedActivity());
		assertEquals(1, clicks[0]);
	}
}
