package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManager2Test {

	@Test
	public void aChangeReloadsTheFieldsAndReachesTheObserversWithItsKey() {
		PreferenceManager2 prefs = PreferenceManager2.getInstance();
		prefs.init(RuntimeEnvironment.getApplication());
		final List<Object> keys = new ArrayList<Object>();
		prefs.addObserver((observable, key) -> keys.add(key));
		assertFalse(prefs.nightMode);

		prefs.putBoolean("nightmode", true);
		prefs.putInt("page_updown_x", 40);

		assertTrue(prefs.nightMode);
		assertEquals(40, prefs.portraitX);
		assertEquals("[nightmode, page_updown_x]", keys.toString());
	}
}
