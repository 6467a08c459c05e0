package com.mx.garralia.navigation;

import static com.mx.garralia.navigation.QuickDialTesting.find;
import static com.mx.garralia.navigation.QuickDialTesting.settle;
import static com.mx.garralia.navigation.QuickDialTesting.startBrowser;
import static com.mx.garralia.navigation.QuickDialTesting.storedTitles;
import static com.mx.garralia.navigation.QuickDialTesting.touch;
import static com.mx.garralia.navigation.QuickDialTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.MxBrowserActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone home's quick-dial grid (MxHomeView in the home page of the browser window): the default
 * tiles, opening a tile, the "+" tile, a fullscreen web app, reordering by drag, and deleting in
 * edit mode; then the store's rules behind them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QuickDialHomeTest {
	static final List<String> DEFAULTS = Arrays.asList("Google", "YouTube", "Wikipedia", "Amazon", "Facebook",
			"Twitter");

	private MxBrowserActivity activity;
	private MxHomeView home;

	@Before
	public void setUp() throws Exception {
		activity = startBrowser();
		home = find(activity.getWindow().getDecorView(), MxHomeView.class);
		assertNotNull("the home page holds the quick-dial grid", home);
		waitForTiles(DEFAULTS.size());
	}

	private void waitForTiles(final int dials) throws InterruptedException {
		waitUntil(dials + " dials on the grid", () -> home.carousels.size() == dials && home.getChildCount() > 1);
	}

	static List<String> titlesOf(List<QuickDialItemData> items) {
		List<String> titles = new ArrayList<String>();
		for (QuickDialItemData item : items) {
			titles.add(item.title);
		}
		return titles;
	}

	private List<String> shownTitles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < home.getChildCount(); i++) {
			titles.add(((CarouselItemView) home.getChildAt(i)).title.getText().toString());
		}
		return titles;
	}

	/** The tile at the position: the one on screen, or one the grid's adapter makes for it. */
	private View tile(int position) {
		View child = home.getChildAt(position - home.getFirstVisiblePosition());
		return child != null ? child : home.getAdapter().getView(position, null, home);
	}

	@Test
	public void theHomeShowsTheDefaultTilesThenThePlusTile() {
		assertEquals(DEFAULTS, storedTitles());
		assertEquals(DEFAULTS, titlesOf(home.carousels));
		assertEquals(DEFAULTS.size() + 1, home.getAdapter().getCount());
		List<String> expected = new ArrayList<String>(DEFAULTS);
		expected.add("Add");
		List<String> shown = shownTitles();
		assertEquals(expected.subList(0, shown.size()), shown);
		// the "+" tile cannot be lifted; the dials can
		assertFalse(((CarouselItemView) tile(DEFAULTS.size())).isToggled());
		assertTrue(((CarouselItemView) tile(0)).isToggled());
	}

	@Test
	public void tappingATileOpensItsAddress() {
		home.performItemClick(tile(2), 2, 2);
		settle();
		assertEquals("http://www.wikipedia.org/", activity.getViewManager().getCurrentPage().getUrl());
	}

	@Test
	public void thePlusTileOpensTheAddScreen() {
		int last = home.getAdapter().getCount() - 1;
		home.performItemClick(tile(last), last, last);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuickDialAddActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.mx.quickdial.ADD_QUICKDIAL", started.getAction());
	}

	@Test
	public void aFullscreenTileStartsTheFullscreenWebApp() throws Exception {
		NavigationHelper.addDial(-1, "Game", "http://game.example/play", null, null, 2, 6, true, false, "fullv", null, 0,
				false);
		NavigationHelper.onQuickDialAdded();
		waitForTiles(7);
		home.performItemClick(tile(6), 6, 6);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MxFullscreenWebviewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://game.example/play", started.getStringExtra("url"));
		assertEquals("fullv", started.getStringExtra("orientation"));
	}

	@Test
	public void aDraggedTileMovesAndTheOrderIsKept() throws Exception {
		View first = home.getChildAt(0);
		View third = home.getChildAt(2);
		home.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, first));
		home.getOnItemLongClickListener().onItemLongClick(home, first, 0, 0);
		settle();
		float x = third.getLeft() + third.getWidth() / 2f;
		float y = third.getTop() + third.getHeight() * 3 / 4f;
		home.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
		// the tiles in between slide aside, then the lifted one takes the third place
		settle();
		home.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		settle();

		final List<String> moved = Arrays.asList("YouTube", "Wikipedia", "Google", "Amazon", "Facebook", "Twitter");
		assertEquals(moved, titlesOf(home.carousels));
		assertEquals(View.VISIBLE, home.getChildAt(2).getVisibility());
		waitUntil("the order saved", () -> moved.equals(storedTitles()));
		// a new grid (the next start) shows the same order
		final MxHomeView again = new MxHomeView(activity);
		waitUntil("the next start's dials", () -> moved.equals(titlesOf(again.carousels)));
	}

	@Test
	public void aSecondFingerEndsTheDragAndTheLiftedTileLeavesTheWindow() {
		View first = home.getChildAt(0);
		home.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, first));
		home.getOnItemLongClickListener().onItemLongClick(home, first, 0, 0);
		settle();
		View lifted = home.dragView;
		assertTrue(lifted.isAttachedToWindow());

		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		long now = SystemClock.uptimeMillis();
		home.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertFalse(home.isDragging());
		settle();
		assertFalse(lifted.isAttachedToWindow());
	}

	@Test
	public void editModeDeletesATileAndBackLeavesIt() throws Exception {
		View second = home.getChildAt(1);
		home.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, second));
		home.getOnItemLongClickListener().onItemLongClick(home, second, 1, 1);
		home.onTouchEvent(touch(MotionEvent.ACTION_UP, second));
		settle();
		assertTrue("a long press puts the grid in edit mode", home.isEditMode());
		CarouselItemView youtube = (CarouselItemView) home.getChildAt(1);
		assertEquals(View.VISIBLE, youtube.deleteIcon.getVisibility());

		youtube.deleteIcon.performClick();
		assertEquals("Quick dial deleted", ShadowToast.getTextOfLatestToast());
		settle();
		final List<String> left = new ArrayList<String>(DEFAULTS);
		left.remove("YouTube");
		assertEquals(left, titlesOf(home.carousels));
		waitUntil("the delete stored", () -> left.equals(storedTitles()));
		// the browser's own dial stays known, marked deleted
		Cursor cursor = DatabaseManager.getInstance().getDatabase()
				.rawQuery("SELECT deleted FROM mxquickdial WHERE title=?", new String[] { "YouTube" });
		assertTrue(cursor.moveToFirst());
		assertEquals(1, cursor.getInt(0));
		cursor.close();

		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(home.isEditMode());
		settle();
		assertEquals(View.GONE, ((CarouselItemView) home.getChildAt(0)).deleteIcon.getVisibility());
	}

	@Test
	public void aUserDialIsRemovedWhileADefaultIsOnlyMarkedAndNotPutBack() {
		long mine = NavigationHelper.addUserDial("Mine", "http://mine.example/", null, null);
		assertTrue(NavigationHelper.isInQuickDial("http://mine.example/"));
		assertEquals(1, NavigationHelper.deleteQuickDial((int) mine, true));
		assertFalse(NavigationHelper.isInQuickDial("http://mine.example/"));
		assertEquals(0, NavigationHelper.deleteQuickDial((int) mine, true));

		Cursor cursor = NavigationHelper.queryQuickDials("en");
		assertTrue(cursor.moveToFirst());
		int google = cursor.getInt(cursor.getColumnIndex("_id"));
		cursor.close();
		assertEquals(1, NavigationHelper.deleteQuickDial(google, false));
		assertFalse(NavigationHelper.isInQuickDial("http://www.google.com/"));
		NavigationHelper.prepareDatabase();
		assertFalse("the defaults come only into an empty table", NavigationHelper.isInQuickDial("http://www.google.com/"));
		assertEquals(DEFAULTS.subList(1, DEFAULTS.size()), storedTitles());
	}

	@Test
	public void onlyTheDialsOfTheLanguageAndOfAllLanguagesAreShown() {
		NavigationHelper.addDial(7, "Nur Deutsch", "http://de.example/", null, null, 1, 6, true, false, "normal", "de", 0,
				false);
		NavigationHelper.addDial(8, "English", "http://en.example/", null, null, 1, 7, true, false, "normal", "en", 0,
				false);
		List<String> expected = new ArrayList<String>(DEFAULTS);
		expected.add("English");
		assertEquals(expected, storedTitles());
	}
}
