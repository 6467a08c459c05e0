package com.mx.garralia.history;

import static com.mx.garralia.SyncFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.R;
import com.mx.garralia.SyncFixture.HostActivity;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.navigation.NavigationHelper;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.AppBroadcaster;
import com.mx.core.Skinnable;
import com.mx.util.DateUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The history: visits recorded by HistoryDao, shown grouped by day in the history screen, and its actions. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {
	private static final long DAY = 24L * 60 * 60 * 1000;

	private Application app;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager2.getInstance().init(app);
		db = DatabaseManager.getInstance().getDatabase();
		db.delete("history", null, null);
		db.delete("mxquickdial", null, null);
	}

	/** A visit some days ago (the row's last visit moved back). */
	private void visitDaysAgo(String url, String title, int days) {
		HistoryDao.recordVisit(url, title);
		ContentValues values = new ContentValues();
		values.put("last_visit", System.currentTimeMillis() - days * DAY);
		db.update("history", values, "url=? AND last_visit>=?",
				new String[] { url, "" + DateUtils.startOfDay(System.currentTimeMillis()) });
	}

	/** Keeps visits apart in time, so their order is known. */
	private static void pause() {
		try {
			Thread.sleep(3);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private int rows(String url) {
		Cursor c = db.query("history", null, "url=?", new String[] { url }, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private MxHistoryClientView open(HistoryActivity activity) {
		return (MxHistoryClientView) activity.getViewManager().getCurrentPage();
	}

	private HistoryActivity start() {
		return Robolectric.buildActivity(HistoryActivity.class).setup().get();
	}

	/** The urls of a group of the list (one for an item group). */
	private static List<String> urls(MxHistoryClientView view, int group) {
		List<String> urls = new ArrayList<String>();
		if (view.adapter.isItemGroup(group)) {
			urls.add(((HistoryItem) view.adapter.getGroup(group)).url);
		}
		for (int i = 0; i < view.adapter.getChildrenCount(group); i++) {
			urls.add(((HistoryItem) view.adapter.getChild(group, i)).url);
		}
		return urls;
	}

	private static String label(MxHistoryClientView view, int group) {
		return HistoryAdapter.groupTitle(view.getContext(), view.groups.get(group));
	}

	private static int childPosition(MxHistoryClientView view, int group, int child) {
		view.listView.expandGroup(group);
		return view.listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
	}

	/** Long-presses a child row and taps the menu item with this id. */
	private static void longPress(MxHistoryClientView view, int group, int child, int itemId) {
		int flat = childPosition(view, group, child);
		View row = view.adapter.getChildView(group, child, false, null, view.listView);
		view.listView.onItemLongClick(view.listView, row, flat, 0);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListAdapter items = menu.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItemId(i) == itemId) {
				menu.performItemClick(null, i, itemId);
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	/** Pages visited 3 days ago, yesterday and today (newest last); t1 and t3 are open in tabs. */
	private void sample() {
		visitDaysAgo("http://old.example/", "Old", 3);
		pause();
		visitDaysAgo("http://y1.example/", "Yesterday one", 1);
		pause();
		visitDaysAgo("http://y2.example/", "Yesterday two", 1);
		HistoryDao.recordVisit("http://t1.example/", "Today one");
		pause();
		HistoryDao.recordVisit("http://t2.example/", "Today two");
		pause();
		HistoryDao.recordVisit("http://t3.example/", "Today three");
		HistoryDao.updateStatusForUrls(new ArrayList<String>(Arrays.asList("http://t1.example/", "http://t3.example/")));
	}

	@Test
	public void visitsShowGroupedByDayWithOpenTabsApart() {
		sample();
		MxHistoryClientView view = open(start());

		assertEquals(4, view.adapter.getGroupCount());
		assertEquals(app.getString(R.string.history_open_tabs), label(view, 0));
		assertEquals(Arrays.asList("http://t3.example/", "http://t1.example/"), urls(view, 0));
		assertEquals(app.getString(R.string.history_today), label(view, 1));
		assertEquals(Arrays.asList("http://t3.example/", "http://t2.example/", "http://t1.example/"), urls(view, 1));
		assertEquals(app.getString(R.string.history_yesterday), label(view, 2));
		assertEquals(Arrays.asList("http://y2.example/", "http://y1.example/"), urls(view, 2));
		// a day with one page shows the page itself
		assertTrue(view.adapter.isItemGroup(3));
		assertEquals(Arrays.asList("http://old.example/"), urls(view, 3));
		assertEquals(View.GONE, view.searchListView.getVisibility());
	}

	@Test
	public void aVisitOnTheSameDayCountsAndOneOnANewDayAddsARow() {
		visitDaysAgo("http://a.example/", "A", 1);
		HistoryDao.recordVisit("http://a.example/", "A");
		HistoryDao.recordVisit("http://a.example/", "A again");
		assertEquals(2, rows("http://a.example/"));
		Cursor c = db.query("history", new String[] { "visits", "title" }, "url=?", new String[] { "http://a.example/" },
				null, null, "last_visit DESC");
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		assertEquals("A", c.getString(1));
		c.close();
		HistoryDao.recordVisit("", "nothing");
		Cursor all = db.query("history", null, null, null, null, null, null);
		assertEquals(2, all.getCount());
		all.close();
	}

	@Test
	public void closedTabsLeaveTheOpenGroupAndStartUpClearsIt() throws Exception {
		sample();
		HistoryDao.updateStatusForUrls(new ArrayList<String>(Arrays.asList("http://t2.example/")));
		MxHistoryClientView view = open(start());
		assertEquals(Arrays.asList("http://t2.example/"), urls(view, 0));

		HistoryDao.startBackgroundTasks();
		waitUntil("the status update", () -> {
			Cursor c = db.query("history", null, "status=1", null, null, null, null);
			int n = c.getCount();
			c.close();
			return n == 0;
		});
		view.reload();
		assertEquals(app.getString(R.string.history_today), label(view, 0));
	}

	@Test
	public void tappingAPageOpensItInTheBrowser() {
		sample();
		HistoryActivity activity = start();
		MxHistoryClientView view = open(activity);

		view.listView.performItemClick(null, childPosition(view, 1, 1), 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://t2.example/", started.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingADayWithOnePageOpensThatPage() {
		sample();
		HistoryActivity activity = start();
		MxHistoryClientView view = open(activity);

		view.listView.performItemClick(null, view.listView.getFlatListPosition(
				ExpandableListView.getPackedPositionForGroup(3)), 0);
		assertEquals("http://old.example/", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void searchFiltersByTitleOrAddress() {
		sample();
		HistoryActivity activity = start();
		MxHistoryClientView view = open(activity);
		com.mx.core.MxEditText box = (com.mx.core.MxEditText) view.findViewById(R.id.history_search_box);

		box.getEditText().setText("yesterday");
		assertEquals(View.VISIBLE, view.searchListView.getVisibility());
		assertEquals(View.GONE, view.listView.getVisibility());
		assertEquals(2, view.searchListView.getAdapter().getCount());
		box.getEditText().setText("t3.exa");
		assertEquals(1, view.searchListView.getAdapter().getCount());
		assertEquals("http://t3.example/", view.searchListView.getItem(0).url);

		view.searchListView.performItemClick(null, 0, 0);
		assertEquals("http://t3.example/", shadowOf(activity).getNextStartedActivity().getDataString());

		box.getEditText().setText("");
		assertEquals(View.GONE, view.searchListView.getVisibility());
		assertEquals(View.VISIBLE, view.listView.getVisibility());
	}

	@Test
	public void longPressDeletesAPage() throws Exception {
		sample();
		final MxHistoryClientView view = open(start());

		longPress(view, 2, 0, R.id.history_menu_delete);
		waitUntil("the deletion", () -> view.adapter.getGroupCount() == 4 && view.adapter.isItemGroup(2));
		assertEquals(Arrays.asList("http://y1.example/"), urls(view, 2));
		assertEquals(0, rows("http://y2.example/"));
	}

	@Test
	public void longPressOpensInABackgroundTab() {
		sample();
		MxHistoryClientView view = open(start());
		final List<Intent> received = new ArrayList<Intent>();
		AppBroadcaster.getInstance().register("com.mx.garralia.OPEN_BG_IN_NEW", new Skinnable() {
			@Override
			public void onReceiveAction(Context context, Intent intent) {
				received.add(intent);
			}
		});

		longPress(view, 2, 1, R.id.history_menu_open_background);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.opened_background_new_window), ShadowToast.getTextOfLatestToast());
		assertEquals(1, received.size());
		assertEquals("http://y1.example/", received.get(0).getStringExtra("url"));
	}

	@Test
	public void longPressBookmarksAPage() {
		sample();
		HistoryActivity activity = start();
		MxHistoryClientView view = open(activity);

		longPress(view, 1, 0, R.id.history_menu_add_bookmark);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookmarkActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("new", false));
		assertEquals("http://t3.example/", started.getStringExtra("url"));
		assertEquals("Today three", started.getStringExtra("title"));
	}

	@Test
	public void longPressAddsToQuickDial() {
		sample();
		MxHistoryClientView view = open(start());

		longPress(view, 1, 2, R.id.history_menu_quick_dial);
		assertTrue(NavigationHelper.isInQuickDial("http://t1.example/"));
	}

	@Test
	public void clearAllAsksThenEmptiesAndCancelKeepsAll() {
		sample();
		HistoryActivity activity = start();
		MxHistoryClientView view = open(activity);
		View clear = activity.findViewById(32862);

		clear.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(android.R.id.button2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(4, view.adapter.getGroupCount());
		assertEquals(1, rows("http://old.example/"));

		clear.performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(android.R.id.button1).performClick();
		assertEquals(0, view.adapter.getGroupCount());
		Cursor c = db.query("history", null, null, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void returnLeavesTheScreen() {
		HistoryActivity activity = start();
		activity.findViewById(HistoryActivity.COMMAND_RETURN).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theViewAlsoWorksInABrowserTab() {
		sample();
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		MxHistoryClientView view = new MxHistoryClientView(host, host);
		view.loadUrl("mx://his");
		host.getViewManager().addTab(view, true);

		assertNull(HistoryActivity.getToolBar(host));
		assertEquals(4, view.adapter.getGroupCount());
		view.listView.performItemClick(null, childPosition(view, 1, 0), 0);
		assertEquals("[http://t3.example/ in a new tab]", host.opened.toString());
	}

	@Test
	public void favIconsAreKeptWithTheirPages() throws Exception {
		HistoryDao.recordVisit("http://icon.example/", "Icon");
		HistoryDao.saveFavicon("http://icon.example/", android.graphics.Bitmap.createBitmap(4, 4,
				android.graphics.Bitmap.Config.ARGB_8888));
		// the icon is stored a second later
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		waitUntil("the icon", () -> {
			Cursor c = db.query("history", new String[] { "favicon" }, "url=?", new String[] { "http://icon.example/" },
					null, null, null);
			boolean saved = c.moveToFirst() && c.getBlob(0) != null;
			c.close();
			return saved;
		});
	}
}
