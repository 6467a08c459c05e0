package com.mx.garralia.navigation;

import static com.mx.garralia.navigation.QuickDialHomeTest.DEFAULTS;
import static com.mx.garralia.navigation.QuickDialTesting.settle;
import static com.mx.garralia.navigation.QuickDialTesting.startBrowser;
import static com.mx.garralia.navigation.QuickDialTesting.storedTitles;
import static com.mx.garralia.navigation.QuickDialTesting.touch;
import static com.mx.garralia.navigation.QuickDialTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The 10-inch tablet home (MxHomeViewTablet10, the browser's home on a sw720dp screen): its cards,
 * the long-press menu (shortcut, delete) and swapping two cards by drag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletHomeTest {
	private MxBrowserActivity activity;
	private MxHomeViewTablet10 tablet;
	private DragGridViewTablet10 grid;

	@Before
	public void setUp() throws Exception {
		activity = startBrowser();
		tablet = (MxHomeViewTablet10) activity.getViewManager().getCurrentPage();
		waitUntil("the cards", () -> tablet.gridView != null && tablet.gridView.getChildCount() == DEFAULTS.size() + 1);
		grid = tablet.gridView;
	}

	private List<String> cardTitles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(((MxHomeViewTablet10.QuickDialItemView) grid.getChildAt(i)).titleView.getText().toString());
		}
		return titles;
	}

	private static List<String> withPlus(List<String> titles) {
		List<String> cards = new ArrayList<String>(titles);
		cards.add("Add");
		return cards;
	}

	/** A touch as the grid gets it where it sits a card's width in from the screen's left edge and 60 px down. */
	private static MotionEvent onScreen(int action, View child) {
		int left = child.getWidth();
		MotionEvent event = touch(action, child.getLeft() + child.getWidth() / 2f + left, child.getTop() + child.getHeight() / 2f + 60);
		event.offsetLocation(-left, -60);
		return event;
	}

	private View longPress(int position) {
		View card = grid.getChildAt(position);
		grid.onInterceptTouchEvent(onScreen(MotionEvent.ACTION_DOWN, card));
		grid.getOnItemLongClickListener().onItemLongClick(grid, card, position, grid.getAdapter().getItemId(position));
		return card;
	}

	@Test
	public void theTabletHomeShowsTheSameDialsAsCards() {
		assertEquals(DEFAULTS, storedTitles());
		assertEquals(withPlus(DEFAULTS), cardTitles());
		MxHomeViewTablet10.QuickDialItemView wikipedia = (MxHomeViewTablet10.QuickDialItemView) grid.getChildAt(2);
		assertEquals("http://www.wikipedia.org/", wikipedia.url);
		assertEquals(1, wikipedia.source);

		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, last);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuickDialAddActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theLongPressMenuDeletesACard() throws Exception {
		View card = longPress(1);
		assertTrue(grid.isPopupShowing());
		View menu = grid.popupWindow.getContentView();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.qd_menu_shortcut).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.qd_menu_open).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.qd_menu_delete).getVisibility());

		menu.findViewById(R.id.qd_menu_delete).performClick();
		assertEquals("Quick dial deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(grid.isPopupShowing());
		grid.onTouchEvent(onScreen(MotionEvent.ACTION_UP, card));
		settle();
		List<String> left = new ArrayList<String>(DEFAULTS);
		left.remove("YouTube");
		assertEquals(left, storedTitles());
		assertEquals(withPlus(left), cardTitles());
	}

	@Test
	public void theShortcutMenuPutsTheCardOnTheHomeScreen() {
		View card = longPress(2);
		grid.popupWindow.getContentView().findViewById(R.id.qd_menu_shortcut).performClick();
		assertFalse(grid.isPopupShowing());
		grid.onTouchEvent(onScreen(MotionEvent.ACTION_UP, card));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Wikipedia", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("http://www.wikipedia.org/", open.getDataString());
		assertEquals(MxBrowserActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void draggingACardOntoAnotherSwapsThem() throws Exception {
		longPress(0);
		View third = grid.getChildAt(2);
		grid.onTouchEvent(onScreen(MotionEvent.ACTION_MOVE, third));
		assertFalse("moving off the card closes its menu", grid.isPopupShowing());
		grid.onTouchEvent(onScreen(MotionEvent.ACTION_UP, third));
		settle();
		final List<String> swapped = Arrays.asList("Wikipedia", "YouTube", "Google", "Amazon", "Facebook", "Twitter");
		assertEquals(swapped, storedTitles());
		waitUntil("the cards in their new places", () -> withPlus(swapped).equals(cardTitles()));
	}
}
