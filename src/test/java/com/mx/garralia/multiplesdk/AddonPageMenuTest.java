package com.mx.garralia.multiplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;

import com.mx.core.AppBroadcaster;
import com.mx.core.MxPopupMenu;
import com.mx.garralia.SyncFixture.HostActivity;
import com.mx.garralia.addons.AddonExPoint;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.addons.AddonPackages;
import com.mx.garralia.preferences.PreferenceManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** An add-on's item in the page's long-press menu on a link, and its click reaching the add-on. */
@RunWith(RobolectricTestRunner.class)
public class AddonPageMenuTest {
	private HostActivity host;
	private MxWebClientView view;
	private WebView webView;

	@Before
	public void setUp() {
		PreferenceManager2.getInstance().init(RuntimeEnvironment.getApplication());
		AddonPackages.install("com.example.translate", "Translate", 1, "1.0", "mx.addon", "c_menu",
				"mx.addon.c_menu_link", "Translate link");
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
		view = host.openTab(new MxWebClientView(host, host));
		webView = view.getWebView();
	}

	@After
	public void tearDown() {
		AppBroadcaster.getInstance().unregister(view);
	}

	private static int translateItem() {
		for (AddonExPoint point : AddonManager.getInstance().getExPoints()) {
			if (point.getKey().equals("c_menu_link")) {
				return point.getMenuId();
			}
		}
		throw new AssertionError("no link item");
	}

	@Test
	public void theAddonsLinkItemReachesTheAddonWithTheLink() {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 30, 0));
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.SRC_ANCHOR_TYPE,
				"http://link.example/story"));
		MxPopupMenu menu = new MxPopupMenu(view, view, 400);
		view.onCreateMxContextMenu(menu, webView, view.getContextMenuInfo());
		assertNotNull(menu.findItem(translateItem()));

		view.onMxMenuItemClick(menu.findItem(translateItem()), view.getContextMenuInfo());
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals("com.mx.garralia.addon.MENU_CLICK", intent.getAction());
		assertEquals("com.example.translate", intent.getPackage());
		assertEquals("c_menu_link", intent.getStringExtra("key"));
		assertEquals("http://link.example/story", intent.getStringExtra("url"));
	}
}
