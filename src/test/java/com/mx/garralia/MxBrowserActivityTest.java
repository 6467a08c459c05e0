package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.navigation.MxBrowserHomeView;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The browser window: its start-up, the intents it opens, and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MxBrowserActivityTest {

	/** A device has an android id (the environment puts it in the server addresses). */
	@Before
	public void setUp() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MxBrowserActivity.class);
	}

	private static Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
				.setClass(RuntimeEnvironment.getApplication(), MxBrowserActivity.class);
	}

	/** Starts the window and lets the main queue go idle, so that start-up runs. */
	private static MxBrowserActivity start(ActivityController<MxBrowserActivity> controller) {
		controller.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** The tab buttons of the strip. */
	private static ViewGroup tabStrip(MxBrowserActivity activity) {
		ViewGroup scroll = (ViewGroup) activity.getMainFrame().findViewById(R.id.tp_scroll);
		return (ViewGroup) scroll.getChildAt(0);
	}

	private static String registryClassFor(String url) {
		for (ClientViewEntry entry : ClientViewRegistry.getInstance().entries) {
			if (url.startsWith(entry.pattern) || url.matches(entry.pattern)) {
				return entry.viewClassName;
			}
		}
		return null;
	}

	@Test
	public void launchTakesTheSplashAwayAndShowsTabsAddressBarAndHome() {
		MxBrowserActivity activity = start(Robolectric.buildActivity(MxBrowserActivity.class, launcher()));

		assertNull(activity.getMainFrame().findViewById(R.id.splash));
		// the last steps of start-up: the follow-up messages and the home tab of parseBrowserIntent
		assertTrue(activity.getNotifyHandler().hasMessages(1004));
		assertTrue(AppEnvironment.getInstance().initialized);
		assertEquals(1, activity.getViewManager().getCount());
		assertEquals(1, tabStrip(activity).getChildCount());
		assertTrue(((ViewGroup) activity.getMainFrame().findViewById(R.id.address_bar)).getChildAt(0) instanceof AddressPanel);
		BrowserPage page = activity.getViewManager().getCurrentPage();
		assertTrue(page instanceof MxBrowserHomeView);
		assertTrue(page.getView().isShown());
	}

	@Test
	public void homeTabButtonsTurnItsPager() {
		MxBrowserActivity activity = start(Robolectric.buildActivity(MxBrowserActivity.class, launcher()));
		ViewGroup home = (ViewGroup) activity.getViewManager().getCurrentPage().getView();

		// the buttons have ids 0 (quick dial) and 1 (reader); the pager's page change marks them
		home.findViewById(1).performClick();
		assertTrue(home.findViewById(1).isSelected());
		assertTrue(!home.findViewById(0).isSelected());
		home.findViewById(0).performClick();
		assertTrue(home.findViewById(0).isSelected());
	}

	@Test
	public void viewIntentOpensItsAddressInTheCurrentTab() {
		String url = "http://host/page";
		MxBrowserActivity activity = start(Robolectric.buildActivity(MxBrowserActivity.class, view(url)));

		assertEquals(1, activity.getViewManager().getCount());
		assertEquals(url, activity.getViewManager().getCurrentPage().getUrl());
		assertEquals(PreferenceManager2.getInstance().getWebClientViewClass(), registryClassFor(url));
	}

	@Test
	public void intentBeforeStartUpEndsIsOpenedAfterIt() {
		ActivityController<MxBrowserActivity> controller = Robolectric.buildActivity(MxBrowserActivity.class, launcher());
		controller.get().onNewIntent(view("http://host/early"));
		MxBrowserActivity activity = start(controller);

		assertEquals(1, activity.pendingIntents.size());
		ViewManager<BrowserPage> manager = activity.getViewManager();
		assertEquals(1, manager.getCount());
		assertEquals("http://host/early", manager.getCurrentPage().getUrl());
		activity.onNewIntent(view("http://host/late"));
		assertEquals(2, manager.getCount());
		assertEquals("http://host/late", manager.getCurrentPage().getUrl());
	}

	@Test
	public void newTabSwitchAndCloseKeepTheStripAndTheTabsInStep() {
		MxBrowserActivity activity = start(Robolectric.buildActivity(MxBrowserActivity.class, launcher()));
		ViewManager<BrowserPage> manager = activity.getViewManager();
		ViewGroup strip = tabStrip(activity);

		activity.getMainFrame().findViewById(R.id.tp_new_tab).performClick();
		activity.openUrl("http://host/third", true);
		assertEquals(3, manager.getCount());
		assertEquals(3, strip.getChildCount());
		assertEquals(2, manager.getCurrentIndex());
		// the strip scrolls the new current tab into view
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View scroll = (View) strip.getParent();
		View current = strip.getChildAt(2);
		assertTrue(current.getLeft() >= scroll.getScrollX() && current.getRight() <= scroll.getScrollX() + scroll.getWidth());

		strip.getChildAt(1).performClick();
		assertEquals(1, manager.getCurrentIndex());
		assertTrue(strip.getChildAt(1).isSelected());

		BrowserPage third = (BrowserPage) manager.getTab(2).getPage();
		strip.getChildAt(1).performLongClick();
		assertEquals(2, manager.getCount());
		assertEquals(2, strip.getChildCount());
		assertSame(third, manager.getCurrentPage());
		assertTrue(strip.getChildAt(1).isSelected());

		// closing a tab left of the current one: the tab in its place is the one current and marked
		activity.openUrl("http://host/fourth", true);
		strip.getChildAt(0).performLongClick();
		assertEquals(0, manager.getCurrentIndex());
		assertSame(third, manager.getCurrentPage());
		assertTrue(strip.getChildAt(0).isSelected());
		assertTrue(!strip.getChildAt(1).isSelected());
	}

	@Test
	public void backClosesTheTabThenLeavesFromTheLastOne() {
		MxBrowserActivity activity = start(Robolectric.buildActivity(MxBrowserActivity.class, launcher()));
		activity.openUrl("http://host/second", true);

		activity.onBackPressed();
		assertEquals(1, activity.getViewManager().getCount());
		assertEquals(1, tabStrip(activity).getChildCount());
		assertTrue(!activity.isFinishing());

		// the last tab is kept when the strip is asked to close it
		tabStrip(activity).getChildAt(0).performLongClick();
		assertEquals(1, activity.getViewManager().getCount());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tabsOpenWhenTheWindowStoppedComeBackAtTheNextStart() throws Exception {
		ActivityController<MxBrowserActivity> first = Robolectric.buildActivity(MxBrowserActivity.class, launcher());
		start(first).getMainFrame().findViewById(R.id.tp_new_tab).performClick();
		first.pause().stop();

		MxBrowserActivity activity = start(Robolectric.buildActivity(MxBrowserActivity.class, launcher()));
		ViewManager<BrowserPage> manager = activity.getViewManager();
		// the saved tabs are read in the background, then put back in the UI thread
		for (int i = 0; i < 200 && manager.getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, manager.getCount());
		assertEquals(2, tabStrip(activity).getChildCount());
		assertEquals(1, manager.getCurrentIndex());
		assertTrue(tabStrip(activity).getChildAt(1).isSelected());
	}

	@Test
	public void newVersionPromptOpensTheUpdateAddress() {
		MxBrowserActivity activity = start(Robolectric.buildActivity(MxBrowserActivity.class, launcher()));
		Intent version = new Intent("com.mx.action.VERSION_UPDATE").putExtra("has_new_version", true)
				.putExtra("new_version_url", "http://host/new.apk").putExtra("changelog", "Faster tabs");
		new UpdatePromptHandler(new ServerConfigParser(ResourceManager.getInstance(), "en"), Looper.getMainLooper(), version)
				.sendEmptyMessage(100);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(android.R.id.button1).performClick();
		assertEquals(2, activity.getViewManager().getCount());
		assertEquals("http://host/new.apk", activity.getViewManager().getCurrentPage().getUrl());
	}

	@Test
	public void typedTextOpensAnAddressOrASearch() {
		MxBrowserActivity activity = start(Robolectric.buildActivity(MxBrowserActivity.class, launcher()));

		activity.openUrl("example.com", false);
		assertEquals("http://example.com", activity.getViewManager().getCurrentPage().getUrl());
		activity.openUrl("mx://home", false);
		assertTrue(activity.getViewManager().getCurrentPage() instanceof MxBrowserHomeView);
		activity.openUrl("two words", false);
		String search = activity.getViewManager().getCurrentPage().getUrl();
		assertNotNull(search);
		assertTrue(search, search.contains("two+words"));
	}
}
