package com.mx.garralia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.mx.util.Reflect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxAlertDialogTest {

	static class Recorder implements DialogInterface.OnClickListener {
		final List<Integer> which = new ArrayList<Integer>();
		boolean keepOpen;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			this.which.add(which);
			if (keepOpen) {
				// what the download dialog does while the file name is empty
				try {
					Reflect.setFieldValue(dialog.getClass().getSuperclass(), dialog, "mShowing", false);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Recorder recorder = new Recorder();

	private MxAlertDialog threeButtons() {
		MxAlertDialog dialog = new MxAlertDialog.Builder(activity).setTitle("Title").setMessage("Message")
				.setPositiveButton("OK", recorder).setNeutralButton(android.R.string.copy, recorder)
				.setNegativeButton("Cancel", recorder).create();
		dialog.show();
		return dialog;
	}

	@Test
	public void eachButtonCallsItsListenerWithItsWhichValueAndCloses() {
		int[] ids = { android.R.id.button1, android.R.id.button2, android.R.id.button3 };
		for (int id : ids) {
			MxAlertDialog dialog = threeButtons();
			dialog.findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		assertEquals("[" + Dialog.BUTTON_POSITIVE + ", " + Dialog.BUTTON_NEGATIVE + ", " + Dialog.BUTTON_NEUTRAL + "]",
				recorder.which.toString());
	}

	@Test
	public void aListenerThatClearsShowingKeepsTheDialogOpen() {
		recorder.keepOpen = true;
		MxAlertDialog dialog = threeButtons();
		dialog.findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void anItemCallsTheListenerWithItsPosition() {
		MxAlertDialog dialog = new MxAlertDialog.Builder(activity).setTitle("Download")
				.setItems(new String[] { "Open", "Save" }, recorder).create();
		dialog.show();
		((ListView) dialog.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1]", recorder.which.toString());
		assertFalse(dialog.isShowing());
	}
}
