package com.mx.garralia.bookmark;

import static com.mx.garralia.SyncFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.R;
import com.mx.garralia.navigation.NavigationHelper;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.AppBroadcaster;
import com.mx.core.Skinnable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The bookmark screen: adding through the edit view, folders, opening, search, sort and the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkScreenTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager2.getInstance().init(app);
		Robolectric.setupContentProvider(BookmarkProvider.class, BookmarkProvider.AUTHORITY);
		DatabaseManager.getInstance().getDatabase().delete("bookmark", null, null);
		DatabaseManager.getInstance().getDatabase().delete("mxquickdial", null, null);
		BookmarkClientView.currentFolderId = 0;
		BookmarkClientView.currentFolderTitle = null;
	}

	private BookmarkActivity open(Intent intent) {
		return Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
	}

	private static BookmarkClientView list(BookmarkActivity activity) {
		return (BookmarkClientView) activity.getViewManager().getTab(0).getPage(0);
	}

	/** The titles the list shows, in order. */
	private static List<String> titles(BookmarkClientView view) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < view.adapter.getCount(); i++) {
			Cursor c = (Cursor) view.adapter.getItem(i);
			titles.add(c.getString(2));
		}
		return titles;
	}

	private static void waitForTitles(final BookmarkClientView view, final String... expected) throws Exception {
		final List<String> want = java.util.Arrays.asList(expected);
		waitUntil("the titles " + want, () -> want.equals(titles(view)));
	}

	/** A row of the list, bound as the list binds it (its ItemTag set). */
	private static View row(BookmarkClientView view, int position) {
		return view.adapter.getView(position, null, new ListView(view.getContext()));
	}

	private static ListView listView(BookmarkClientView view) {
		return (ListView) view.getChildAt(0);
	}

	private static void click(BookmarkClientView view, int position) {
		listView(view).performItemClick(row(view, position), position, view.adapter.getItemId(position));
	}

	/** Long-presses the row and taps the menu item with this id. */
	private static void longPress(BookmarkClientView view, int position, int itemId) {
		ListView list = listView(view);
		list.getOnItemLongClickListener().onItemLongClick(list, row(view, position), position,
				view.adapter.getItemId(position));
		chooseFromLatestPopup(itemId);
	}

	public static void chooseFromLatestPopup(int itemId) {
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

	private static Intent addIntent(Context context, String url, String title) {
		Intent intent = new Intent(context, BookmarkActivity.class);
		intent.putExtra("new", true);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		return intent;
	}

	@Test
	public void addingFromAPageStoresTheBookmarkAndListsIt() throws Exception {
		BookmarkActivity activity = open(addIntent(app, "http://a.example/page", "Page A"));
		BookmarkEditView edit = (BookmarkEditView) activity.getViewManager().getCurrentPage();
		assertEquals("Page A", ((EditText) edit.findViewById(R.id.bm_edit_title)).getText().toString());
		assertEquals("http://a.example/page", ((EditText) edit.findViewById(R.id.bm_edit_url)).getText().toString());

		edit.findViewById(R.id.bm_edit_save).performClick();

		BookmarkClientView view = list(activity);
		assertSame(view, activity.getViewManager().getCurrentPage());
		waitForTitles(view, "Page A");
		Cursor c = BookmarkStore.query(0, null);
		assertTrue(c.moveToFirst());
		assertEquals("http://a.example/page", c.getString(3));
		assertEquals(0, c.getInt(4));
		c.close();
		assertTrue(PreferenceManager2.getInstance().getBoolean("sync", false));
	}

	@Test
	public void anEmptyTitleOrAddressIsRefused() {
		BookmarkActivity activity = open(addIntent(app, "http://a.example/", "  "));
		BookmarkEditView edit = (BookmarkEditView) activity.getViewManager().getCurrentPage();
		edit.findViewById(R.id.bm_edit_save).performClick();
		assertEquals(app.getString(R.string.bookmark_title_empty), ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.bm_edit_title)).setText("Title");
		((EditText) edit.findViewById(R.id.bm_edit_url)).setText("");
		edit.findViewById(R.id.bm_edit_save).performClick();
		assertEquals(app.getString(R.string.bookmark_url_empty), ShadowToast.getTextOfLatestToast());

		assertSame(edit, activity.getViewManager().getCurrentPage());
		Cursor c = BookmarkStore.query(0, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void theBottomBarAddsFoldersAndBookmarksIntoThem() throws Exception {
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		activity.findViewById(R.id.bm_btn_new_folder).performClick();
		BookmarkEditView edit = (BookmarkEditView) activity.getViewManager().getCurrentPage();
		assertEquals(View.GONE, edit.findViewById(R.id.bm_edit_url).getVisibility());
		((EditText) edit.findViewById(R.id.bm_edit_title)).setText("News");
		edit.findViewById(R.id.bm_edit_save).performClick();
		waitForTitles(view, "News");

		click(view, 0);
		waitForTitles(view);
		activity.findViewById(R.id.bm_btn_add).performClick();
		edit = (BookmarkEditView) activity.getViewManager().getCurrentPage();
		((EditText) edit.findViewById(R.id.bm_edit_title)).setText("Daily");
		((EditText) edit.findViewById(R.id.bm_edit_url)).setText("http://daily.example/");
		edit.findViewById(R.id.bm_edit_save).performClick();
		waitForTitles(view, "Daily");
	}

	@Test
	public void foldersOpenAndBackGoesToTheParent() throws Exception {
		long news = BookmarkStore.insert(0, "News", null);
		long sport = BookmarkStore.insert(news, "Sport", null);
		BookmarkStore.insert(sport, "Scores", "http://scores.example/");
		BookmarkStore.insert(0, "Mail", "http://mail.example/");
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		waitForTitles(view, "News", "Mail");

		click(view, 0);
		waitForTitles(view, "Sport");
		click(view, 0);
		waitForTitles(view, "Scores");
		assertEquals(sport, BookmarkClientView.currentFolderId);

		activity.onBackPressed();
		waitForTitles(view, "Sport");
		assertEquals(news, BookmarkClientView.currentFolderId);
		activity.onBackPressed();
		waitForTitles(view, "News", "Mail");
		assertEquals(0, BookmarkClientView.currentFolderId);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aBookmarkOpensItsAddressInTheBrowser() throws Exception {
		long id = BookmarkStore.insert(0, "Mail", "http://mail.example/");
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		waitForTitles(view, "Mail");

		click(view, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://mail.example/", started.getDataString());
		assertTrue(activity.isFinishing());
		Cursor c = app.getContentResolver().query(android.content.ContentUris.withAppendedId(
				BookmarkStore.CONTENT_URI, id), new String[] { "visits" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
	}

	@Test
	public void typingInTheSearchBoxFilters() throws Exception {
		long news = BookmarkStore.insert(0, "News", null);
		BookmarkStore.insert(news, "Example news", "http://news.example/");
		BookmarkStore.insert(0, "Mail", "http://mail.example/");
		BookmarkStore.insert(0, "Maps", "http://maps.example/");
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		waitForTitles(view, "News", "Mail", "Maps");

		EditText search = searchInput(activity);
		search.setText("ma");
		waitForTitles(view, "Mail", "Maps");
		search.setText("news.example");
		waitForTitles(view, "Example news");
		search.setText("");
		waitForTitles(view, "News", "Mail", "Maps");
	}

	private static EditText searchInput(BookmarkActivity activity) {
		return ((com.mx.core.MxEditText) activity.findViewById(R.id.autoCompleteSearchText)).getEditText();
	}

	@Test
	public void eachSortOrderSortsAndIsKept() throws Exception {
		long b = BookmarkStore.insert(0, "Beta", "http://b.example/");
		Thread.sleep(3);
		long a = BookmarkStore.insert(0, "Alpha", "http://a.example/");
		Thread.sleep(3);
		long c = BookmarkStore.insert(0, "Gamma", "http://c.example/");
		Thread.sleep(3);
		// visits do not count as changes: Alpha, changed last, is the newest
		BookmarkStore.recordAccess(c);
		BookmarkStore.recordAccess(c);
		BookmarkStore.recordAccess(b);
		BookmarkStore.update(a, 0, "Alpha", "http://a2.example/");
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		waitForTitles(view, "Beta", "Alpha", "Gamma");

		sortBy(view, R.id.bookmark_sort_title);
		waitForTitles(view, "Alpha", "Beta", "Gamma");
		sortBy(view, R.id.bookmark_sort_title);
		waitForTitles(view, "Gamma", "Beta", "Alpha");
		sortBy(view, R.id.bookmark_sort_visits);
		waitForTitles(view, "Gamma", "Beta", "Alpha");
		sortBy(view, R.id.bookmark_sort_modified);
		waitForTitles(view, "Alpha", "Gamma", "Beta");
		sortBy(view, R.id.bookmark_sort_title);
		waitForTitles(view, "Alpha", "Beta", "Gamma");
		assertEquals("title", PreferenceManager.getDefaultSharedPreferences(app).getString("bookmark_sort_type", null));

		// a new screen shows the kept order
		BookmarkActivity again = open(new Intent(app, BookmarkActivity.class));
		waitForTitles(list(again), "Alpha", "Beta", "Gamma");
	}

	private static void sortBy(BookmarkClientView view, int itemId) {
		view.searchHintView.performClick();
		assertTrue(view.optionsMenu.isShowing());
		chooseFromLatestPopup(itemId);
	}

	@Test
	public void longPressEditsABookmark() throws Exception {
		long id = BookmarkStore.insert(0, "Mail", "http://mail.example/");
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		waitForTitles(view, "Mail");

		longPress(view, 0, R.id.bookmark_add);
		BookmarkEditView edit = (BookmarkEditView) activity.getViewManager().getCurrentPage();
		EditText title = (EditText) edit.findViewById(R.id.bm_edit_title);
		assertEquals("Mail", title.getText().toString());
		title.setText("Webmail");
		edit.findViewById(R.id.bm_edit_save).performClick();
		waitForTitles(view, "Webmail");
		Cursor c = BookmarkStore.query(0, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(id, c.getLong(0));
		assertEquals("http://mail.example/", c.getString(3));
		c.close();
	}

	@Test
	public void longPressDeletesABookmarkOrAFolderWithWhatItHolds() throws Exception {
		long news = BookmarkStore.insert(0, "News", null);
		BookmarkStore.insert(news, "Daily", "http://daily.example/");
		BookmarkStore.insert(0, "Mail", "http://mail.example/");
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		waitForTitles(view, "News", "Mail");

		longPress(view, 1, R.id.bookmark_del);
		waitForTitles(view, "News");
		longPress(view, 0, R.id.bookmark_del);
		waitForTitles(view);
		Cursor c = app.getContentResolver().query(BookmarkStore.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void longPressOpensInABackgroundTab() throws Exception {
		BookmarkStore.insert(0, "Mail", "http://mail.example/");
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		waitForTitles(view, "Mail");
		final List<Intent> received = new ArrayList<Intent>();
		AppBroadcaster.getInstance().register("com.mx.garralia.OPEN_BG_IN_NEW", new Skinnable() {
			@Override
			public void onReceiveAction(Context context, Intent intent) {
				received.add(intent);
			}
		});

		longPress(view, 0, R.id.bookmark_open_in_background);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals("http://mail.example/", received.get(0).getStringExtra("url"));
		assertEquals("com.mx.garralia.local", received.get(0).getStringExtra("appid"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void longPressAddsToQuickDial() throws Exception {
		BookmarkStore.insert(0, "Mail", "mail.example/inbox");
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		waitForTitles(view, "Mail");

		longPress(view, 0, R.id.bookmark_send_to_deviceadmin);
		assertTrue(NavigationHelper.isInQuickDial("http://mail.example/inbox"));
	}

	@Test
	public void theFolderMenuHasNoOpenItems() throws Exception {
		BookmarkStore.insert(0, "News", null);
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		waitForTitles(view, "News");
		ListView list = listView(view);
		list.getOnItemLongClickListener().onItemLongClick(list, row(view, 0), 0, view.adapter.getItemId(0));
		ListAdapter items = ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getAdapter();
		assertEquals(2, items.getCount());
		assertEquals(R.id.bookmark_add, items.getItemId(0));
		assertEquals(R.id.bookmark_del, items.getItemId(1));
	}

	@Test
	public void editingAFolderMovesItButNotIntoItself() throws Exception {
		long news = BookmarkStore.insert(0, "News", null);
		long sport = BookmarkStore.insert(news, "Sport", null);
		long work = BookmarkStore.insert(0, "Work", null);
		BookmarkActivity activity = open(new Intent(app, BookmarkActivity.class));
		BookmarkClientView view = list(activity);
		waitForTitles(view, "News", "Work");

		longPress(view, 0, R.id.bookmark_add);
		BookmarkEditView edit = (BookmarkEditView) activity.getViewManager().getCurrentPage();
		MxSpinner folders = (MxSpinner) edit.findViewById(R.id.bm_edit_folder);
		folders.selectedTextView.performClick();
		ListView choices = (ListView) ((android.view.ViewGroup) folders.popup.getContentView()).getChildAt(0);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			shown.add(choices.getAdapter().getItem(i).toString().trim());
		}
		assertEquals(java.util.Arrays.asList(app.getString(R.string.bookmark_root), "Work"), shown);
		choices.performItemClick(null, 1, 1);
		assertFalse(folders.popup.isShowing());
		edit.findViewById(R.id.bm_edit_save).performClick();
		waitForTitles(view, "Work");
		assertEquals(work, BookmarkStore.getFolder(news).parentId);
		assertEquals(news, BookmarkStore.getFolder(sport).parentId);
	}
}
