package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.provider.Settings;

import com.mx.core.CoreHelper;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.util.BackgroundHelper;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rate-the-app dialog: offered to a user active ten days who has not voted (the vote stand-in at
 * mm.browser-cn.example keeps each device's status), OK opens the store page, and every answer
 * reports the dismissal.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteDialogTest {
	private ConfigServer host;
	private VoteServer votes;
	private Application app;
	private Activity window;
	private String imei;
	private PreferenceManager2 prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager2.getInstance();
		prefs.init(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppEnvironment.getInstance().init(app);
		host = new ConfigServer(InetAddress.getByName(Uri.parse(AppEnvironment.voteUrl).getHost()).getHostAddress(), 80);
		votes = new VoteServer(host.getHttpServer());
		host.start();
		imei = Uri.parse(AppEnvironment.voteUrl).getQueryParameter("imei");
		window = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Nine days counted before today, so that today's start makes ten. */
	private void activeNineDaysBeforeToday() {
		prefs.putInt("browser_active_total_days", 9);
		prefs.putString("browser_active_last_day", "20000101");
	}

	/** Asks for the dialog as the browser does at start-up; the dialog's window when it is shown. */
	private VoteDialogActivity offer() throws InterruptedException {
		VoteDialogActivity.showVoteDialog(window);
		final CountDownLatch checked = new CountDownLatch(1);
		CoreHelper.post(new Runnable() {
			@Override
			public void run() {
				checked.countDown();
			}
		});
		assertTrue(checked.await(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started == null) {
			return null;
		}
		assertEquals(VoteDialogActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(VoteDialogActivity.class, started).setup().get();
	}

	private void waitForStatus(String status) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!status.equals(votes.getStatus(imei))) {
			assertTrue("no dismissal reported", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void aTenDayUserWhoHasNotVotedIsAskedAndOkOpensTheStorePage() throws Exception {
		activeNineDaysBeforeToday();
		VoteDialogActivity dialog = offer();
		assertTrue(dialog != null);
		assertEquals(10, prefs.getInt("browser_active_total_days", 0));
		assertEquals(BackgroundHelper.formatDate("yyyyMMdd"), prefs.getString("browser_active_last_day", null));

		dialog.findViewById(R.id.vote_ok).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertEquals("com.android.vending", store.getPackage());
		assertTrue(dialog.isFinishing());
		waitForStatus("1");
		assertEquals(1, prefs.getInt("browser_is_voted", -1));

		// not asked again
		assertNull(offer());
	}

	@Test
	public void laterReportsTheDismissalWithoutOpeningTheStore() throws Exception {
		activeNineDaysBeforeToday();
		VoteDialogActivity dialog = offer();
		dialog.findViewById(R.id.vote_oklater).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(dialog.isFinishing());
		waitForStatus("1");
	}

	@Test
	public void backReportsTheDismissal() throws Exception {
		activeNineDaysBeforeToday();
		VoteDialogActivity dialog = offer();
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForStatus("1");
	}

	@Test
	public void aUserWhoHasVotedIsNotAsked() throws Exception {
		votes.setStatus(imei, "1");
		activeNineDaysBeforeToday();
		assertNull(offer());
		assertEquals(1, prefs.getInt("browser_is_voted", -1));
	}

	@Test
	public void aUserActiveFewerDaysIsNotAsked() throws Exception {
		prefs.putInt("browser_active_total_days", 3);
		assertNull(offer());
		assertEquals(4, prefs.getInt("browser_active_total_days", 0));
		// the server was not asked
		assertEquals(-1, prefs.getInt("browser_is_voted", -1));
	}
}
