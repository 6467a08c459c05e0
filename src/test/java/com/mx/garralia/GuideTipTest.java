package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.mx.core.CoreHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** First-use guide tips: a tip is shown once and its count kept, so a later start does not show it again. */
@RunWith(RobolectricTestRunner.class)
public class GuideTipTest {
	private Activity window;
	private GuideTipManager tips;

	@Before
	public void setUp() {
		window = Robolectric.buildActivity(Activity.class).setup().get();
		tips = GuideTipManager.getInstance();
		tips.toastShowing = false;
		newLaunch();
	}

	/** What a new start of the browser does: no tip shown yet in this run, counts read back. */
	private void newLaunch() {
		GuideTipManager.resetShownTips();
		tips.init(window);
	}

	/** Lets the count be written, and the shown tip time out. */
	private void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		final CountDownLatch written = new CountDownLatch(1);
		CoreHelper.post(new Runnable() {
			@Override
			public void run() {
				written.countDown();
			}
		});
		assertTrue(written.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void theBookmarksTipIsShownOnce() throws Exception {
		tips.showTip(128);
		assertEquals(1, ShadowToast.shownToastCount());
		TextView title = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tiptext_title);
		assertEquals(window.getString(R.string.tip_bookmark), title.getText().toString());
		// shown again 2 s later so that it stays longer
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(2, ShadowToast.shownToastCount());
		settle();

		tips.showTip(128);
		newLaunch();
		tips.showTip(128);
		assertEquals(2, ShadowToast.shownToastCount());

		// another tip still shows
		tips.showTip(64);
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void anIdWithNoTipShowsNothing() {
		tips.showTip(2);
		assertEquals(0, ShadowToast.shownToastCount());
		// and does not hold back the next tip
		tips.showTip(128);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aRepeatingTipComesBackOnTheNextStartOnly() throws Exception {
		tips.showTip(0x80000100);
		settle();
		assertEquals(2, ShadowToast.shownToastCount()); // with its re-show after 2 s
		tips.showTip(0x80000100);
		assertEquals(2, ShadowToast.shownToastCount());
		newLaunch();
		tips.showTip(0x80000100);
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void whileATipIsShownNoOtherIs() {
		tips.showTip(64);
		tips.showTip(128);
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
