package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.mx.core.MxActivity;
import com.mx.core.Tab;
import com.mx.core.ViewManager;
import com.mx.garralia.SyncFixture.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tabs and tab views of an activity, driven as the browser activity drives them. */
@RunWith(RobolectricTestRunner.class)
public class TabModelTest {

	/** A tab view that loads at once and counts the calls it gets. */
	public static class PageView extends MxBrowserClientView {
		int activations;
		int deactivations;
		int destroyed;

		public PageView(MxActivity<?> activity, TabInfo tabInfo) {
			super(activity, tabInfo);
		}

		@Override
		protected void doLoadUrl(String url) {
			notifyLoadStart();
			notifyUpdateProgress(50);
			notifyLoadFinish();
		}

		@Override
		public void onActive() {
			activations++;
			super.onActive();
		}

		@Override
		public void onDeActive() {
			deactivations++;
		}

		@Override
		public void destroy() {
			destroyed++;
		}

		@Override
		public boolean handleCommand(int command, View source) {
			return command == 1;
		}
	}

	/** A view that every tab showing it shares, like the home view. */
	public static class SharedView extends PageView {
		public SharedView(MxActivity<?> activity, TabInfo tabInfo) {
			super(activity, tabInfo);
			mSingleInstance = true;
		}
	}

	private ActivityController<HostActivity> controller;
	private HostActivity activity;
	private ViewManager<BrowserPage> manager;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(HostActivity.class).setup();
		activity = controller.get();
		manager = activity.getViewManager();
	}

	private PageView open(String url) {
		PageView page = new PageView(activity, activity);
		page.loadUrl(url);
		return page;
	}

	private boolean onScreen(View view) {
		return view.getRootView() == activity.getWindow().getDecorView();
	}

	@Test
	public void aNewTabShowsItsPageAndTheFirstTabIsCurrent() {
		PageView first = open("http://first.example/");
		Tab tab = manager.addTab(first, false);

		assertEquals(1, manager.getCount());
		assertSame(tab, manager.getCurrentTab());
		assertSame(first, tab.getPage());
		assertTrue(onScreen(first));
		assertTrue(first.isActive());
		assertSame(first, activity.activated);

		PageView behind = open("http://behind.example/");
		manager.addTab(behind, false);
		assertEquals(2, manager.getCount());
		assertSame(first, manager.getCurrentPage());
		assertEquals(0, behind.activations);
		assertFalse(onScreen(behind));
		assertFalse(tab.getTabId().equals(manager.getTab(1).getTabId()));
	}

	@Test
	public void switchingShowsTheOtherTabAndHidesTheFirst() {
		PageView a = open("http://a.example/");
		PageView b = open("http://b.example/");
		manager.addTab(a, true);
		manager.addTab(b, true);
		assertSame(b, manager.getCurrentPage());
		assertEquals(1, a.deactivations);

		manager.switchTab(0);
		assertEquals(0, manager.getCurrentIndex());
		assertTrue(onScreen(a));
		assertFalse(onScreen(b));
		assertEquals(1, b.deactivations);
		assertSame(a, activity.activated);
		assertTrue(a.isActive());
		assertFalse(b.isActive());
	}

	@Test
	public void closingTheCurrentTabShowsItsNeighbour() {
		PageView a = open("http://a.example/");
		PageView b = open("http://b.example/");
		PageView c = open("http://c.example/");
		manager.addTab(a, true);
		manager.addTab(b, true);
		manager.addTab(c, true);
		manager.switchTab(1);

		manager.closeCurrentTab();
		assertEquals(2, manager.getCount());
		assertSame(c, manager.getCurrentPage());
		assertTrue(onScreen(c));
		assertEquals(1, b.destroyed);
		assertFalse(onScreen(b));

		// the last tab closed: the one before it takes over
		manager.closeCurrentTab();
		assertSame(a, manager.getCurrentPage());
		assertTrue(onScreen(a));
		assertEquals(1, c.destroyed);

		manager.closeCurrentTab();
		assertEquals(0, manager.getCount());
		assertEquals(-1, manager.getCurrentIndex());
		assertNull(manager.getCurrentPage());
	}

	@Test
	public void closingAnotherTabKeepsTheCurrentOne() {
		PageView a = open("http://a.example/");
		PageView b = open("http://b.example/");
		manager.addTab(a, true);
		manager.addTab(b, true);
		int shown = b.activations;

		manager.closeTab(0);
		assertSame(b, manager.getCurrentPage());
		assertEquals(0, manager.getCurrentIndex());
		assertEquals(shown, b.activations);
		assertEquals(1, a.destroyed);
	}

	@Test
	public void aSharedViewOutlivesTheTabsThatShowIt() {
		SharedView home = new SharedView(activity, activity);
		manager.addTab(home, true);
		manager.addTab(home, true);

		manager.closeCurrentTab();
		assertSame(home, manager.getCurrentPage());
		manager.closeCurrentTab();
		assertEquals(0, home.destroyed);
	}

	@Test
	public void aTabGoesBackAndForwardThroughItsPages() {
		PageView home = open("mx://home");
		PageView site = open("http://site.example/");
		manager.addTab(home, true);
		assertFalse(home.canGoBack());

		manager.pushView(site);
		assertEquals(1, manager.getCurrentTab().getCurrentIndex());
		assertTrue(site.canGoBack());

		activity.onBackPressed();
		assertSame(home, manager.getCurrentPage());
		assertTrue(home.canForward());
		assertSame(site, manager.getCurrentTab().getPage(1));

		home.goForward();
		assertSame(site, manager.getCurrentPage());
		site.goBack();

		// a new page in place of the one ahead drops it
		PageView other = open("http://other.example/");
		manager.pushView(other);
		assertEquals(2, manager.getCurrentTab().getCount());
		assertEquals(1, site.destroyed);
		assertFalse(other.canForward());
	}

	@Test
	public void theTabsComeBackFromTheSavedState() {
		PageView a = open("http://a.example/");
		PageView b = open("http://b.example/");
		SharedView home = new SharedView(activity, activity);
		home.loadUrl("mx://home");
		manager.addTab(a, true);
		manager.pushView(b);
		manager.goBack();
		manager.addTab(home, true);
		manager.addTab(home, true);
		manager.switchTab(1);
		String firstId = manager.getTab(0).getTabId();

		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);

		HostActivity again = Robolectric.buildActivity(HostActivity.class).setup().get();
		ViewManager<BrowserPage> restored = again.getViewManager();
		assertTrue(restored.restoreState(saved));

		assertEquals(3, restored.getCount());
		assertEquals(1, restored.getCurrentIndex());
		Tab first = restored.getTab(0);
		assertEquals(firstId, first.getTabId());
		assertEquals(2, first.getCount());
		assertEquals(0, first.getCurrentIndex());
		assertEquals("http://a.example/", ((BrowserPage) first.getPage(0)).getUrl());
		assertEquals("http://b.example/", ((BrowserPage) first.getPage(1)).getUrl());
		assertTrue(first.getPage(0) instanceof PageView);

		BrowserPage shown = restored.getCurrentPage();
		assertTrue(shown instanceof SharedView);
		assertEquals("mx://home", shown.getUrl());
		assertSame(shown, restored.getTab(2).getPage());
		assertSame(again, ((MxBrowserClientView) shown).getActivity());
		assertSame(shown, again.activated);
	}

	@Test
	public void nothingToRestoreLeavesNoTab() {
		assertFalse(manager.restoreState(null));
		assertFalse(manager.restoreState(new Bundle()));
		assertEquals(0, manager.getCount());
	}

	@Test
	public void pageEventsReachTheHostMarkedWhenTheyComeFromBehind() {
		PageView a = open("http://a.example/");
		manager.addTab(a, true);
		PageView b = open("http://b.example/");
		manager.addTab(b, false);
		activity.events.clear();

		a.loadUrl("http://a.example/next");
		b.reload();
		assertEquals("[started http://a.example/next, progress 50, finished http://a.example/next, "
				+ "started http://b.example/ behind, progress 50 behind, finished http://b.example/ behind]",
				activity.events.toString());
		assertEquals(100, b.mLoadingProgress);

		a.openNewUrl("http://c.example/");
		assertEquals("[http://c.example/]", activity.opened.toString());
		a.openNewUrl("http://d.example/", true);
		assertEquals("[http://c.example/, http://d.example/ in a new tab]", activity.opened.toString());
	}

	@Test
	public void theCurrentPageGetsToolbarCommandsFirst() {
		manager.addTab(open("http://a.example/"), true);
		View item = new View(activity);
		item.setId(1);
		activity.onClick(item);
		item.setId(2);
		activity.onClick(item);
		assertEquals("[2]", activity.commands.toString());
	}
}
