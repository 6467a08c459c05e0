package com.mx.garralia.baseui;

import static com.mx.garralia.SyncFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import com.mx.core.ViewController;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.ProviderManager;
import com.mx.garralia.R;
import com.mx.garralia.ResourceManager;
import com.mx.garralia.SearchEngineItem;
import com.mx.garralia.SearchEngineManager;
import com.mx.garralia.SuggestionItem;
import com.mx.garralia.SuggestionServer;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.preferences.PreferenceManager2;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The address bar as the browser window uses it: AddressPanel made with a plain activity, a callback
 * and a controller that record what the bar asks of the window. Remote suggestions come from
 * SuggestionServer at the Google suggest host (stubs/hosts maps it to a loopback address).
 */
@RunWith(RobolectricTestRunner.class)
public class AddressPanelTest {
	private static final String GOOGLE = "http://www.google.com/search?q=%s";
	private static final String BING = "http://www.bing.com/search?q=%s";

	private static SuggestionServer server;

	private Application app;
	private Activity activity;
	private final List<String> opened = new ArrayList<String>();
	private final List<Integer> commands = new ArrayList<Integer>();

	private final AddressPanelCallback callback = new AddressPanelCallback() {
		public void onUrlTextChanged(Editable text) {
		}

		public void openUrl(String url, boolean newTab) {
			opened.add(url);
		}

		public void onFocusChanged(boolean hasFocus) {
		}
	};

	private final ViewController controller = new ViewController() {
		public boolean handleCommand(int command, View source) {
			commands.add(command);
			return true;
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SuggestionServer(InetAddress.getByName("www.google.com.hk").getHostAddress(), 80);
		server.add("example domain", "exam results", "weather today");
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a fresh start of the app's singletons, as MxBrowser.init does it
		SyncFixture.reset(DatabaseManager.class);
		SearchEngineManager.getInstance().currentUrlTemplate = null;
		PreferenceManager2.getInstance().init(app);
		AppEnvironment.getInstance().init(app);
		AppEnvironment.language = "en";
		ResourceManager.getInstance().register(app);
		ProviderManager.getInstance().load("provider://default");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AddressPanel newPanel() throws InterruptedException {
		final AddressPanel panel = new AddressPanel(activity, callback, controller);
		activity.setContentView(panel);
		// a second later the engine menu is built; a second after that the engine identifiers load
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil("the engine identifiers", () -> AddressPanel.searchEngineCache.containsKey("www.google.com"));
		return panel;
	}

	private static AutoCompleteTextEditor editor(AddressPanel panel) {
		return (AutoCompleteTextEditor) panel.progressTextView.getTextView();
	}

	private static void pressEnter(AddressPanel panel) {
		editor(panel).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		editor(panel).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static SuggestionItem row(AddressPanel panel, String url) {
		for (int i = 0; i < editor(panel).getAdapter().getCount(); i++) {
			SuggestionItem item = (SuggestionItem) editor(panel).getAdapter().getItem(i);
			if (url.equals(item.url)) {
				return item;
			}
		}
		return null;
	}

	private static int rowIndex(AddressPanel panel, String url) {
		for (int i = 0; i < editor(panel).getAdapter().getCount(); i++) {
			if (url.equals(((SuggestionItem) editor(panel).getAdapter().getItem(i)).url)) {
				return i;
			}
		}
		return -1;
	}

	/** A button of the bar, by its content description. */
	private static View button(AddressPanel panel, int description) {
		for (int i = 0; i < panel.progressTextView.getChildCount(); i++) {
			View child = panel.progressTextView.getChildAt(i);
			if (panel.getContext().getString(description).equals(child.getContentDescription())) {
				return child;
			}
		}
		return null;
	}

	private static SearchEngineItem engine(int id) {
		for (SearchEngineItem engine : SearchEngineManager.getInstanceWithPrefix().getEngines()) {
			if (engine.id == id) {
				return engine;
			}
		}
		return null;
	}

	@Test
	public void enterOpensTheTypedAddressOrWords() throws Exception {
		AddressPanel panel = newPanel();
		editor(panel).setText("example.com/news");
		pressEnter(panel);
		editor(panel).setText("cheap flights");
		pressEnter(panel);
		assertEquals(List.of("example.com/news", "cheap flights"), opened);
	}

	@Test
	public void enterOnAnEmptyFieldShowsTheToastAndOpensNothing() throws Exception {
		AddressPanel panel = newPanel();
		editor(panel).setText("");
		pressEnter(panel);
		assertTrue(opened.isEmpty());
		assertEquals(app.getString(R.string.addr_empty_url), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void typingListsHistoryBookmarksTheSearchAndRemoteSuggestions() throws Exception {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		ContentValues visit = new ContentValues();
		visit.put("title", "Example Domain");
		visit.put("url", "http://example.com/");
		visit.put("visits", 7);
		visit.put("last_visit", System.currentTimeMillis());
		db.insert("history", null, visit);
		ContentValues mark = new ContentValues();
		mark.put("title", "Exam timetable");
		mark.put("url", "http://school.test/timetable");
		mark.put("type", 0);
		db.insert("bookmark", null, mark);
		ContentValues other = new ContentValues();
		other.put("title", "Gardening");
		other.put("url", "http://garden.test/");
		other.put("type", 0);
		db.insert("bookmark", null, other);

		AddressPanel panel = newPanel();
		editor(panel).setText("exam");
		waitUntil("the local rows", () -> row(panel, "http://example.com/") != null);
		String search = GOOGLE.replace("%s", "exam");
		assertNotNull(row(panel, search));
		assertEquals("exam", row(panel, search).title);
		assertEquals("Exam timetable", row(panel, "http://school.test/timetable").title);
		assertEquals("http://example.com/", row(panel, "http://example.com/").displayUrl);
		assertNull(row(panel, "http://garden.test/"));

		// a second after typing stops the remote engine's words follow
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String remote = "http://www.google.com/search?client=YOUR_CLIENT_ID&channel=t8&q=exam+results";
		waitUntil("the remote suggestions", () -> row(panel, remote) != null);
		assertEquals("exam results", row(panel, remote).title);
		assertNotNull(row(panel, "http://www.google.com/search?client=YOUR_CLIENT_ID&channel=t8&q=example+domain"));
		assertNull(row(panel, "http://www.google.com/search?client=YOUR_CLIENT_ID&channel=t8&q=weather+today"));

		// tapping a row opens it
		editor(panel).getOnItemClickListener().onItemClick(null, null, rowIndex(panel, remote), 0);
		assertEquals(List.of(remote), opened);
	}

	@Test
	public void pickedEngineChangesTheIconIsKeptAndSearchesNext() throws Exception {
		AddressPanel panel = newPanel();
		panel.setUrl(GOOGLE.replace("%s", "hello"));
		assertEquals("hello", editor(panel).getText().toString());

		panel.showEngineMenu();
		assertNotNull(panel.engineMenu.findItem(R.id.search_engine_bing));
		panel.engineMenu.onItemClick(null, null, 1, R.id.search_engine_bing);
		assertSame(engine(R.id.search_engine_bing).icon, panel.engineIcon.getDrawable());
		// the shown words are searched again with the new engine
		assertEquals(List.of("hello"), opened);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(BING, prefs.getString(SearchEngineManager.prefKey, null));
		assertEquals(1, prefs.getInt("search_engine_item_position", -1));

		// after a restart the new bar shows Bing and searches with it
		SearchEngineManager.getInstance().currentUrlTemplate = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AddressPanel next = newPanel();
		assertSame(engine(R.id.search_engine_bing).icon, next.engineIcon.getDrawable());
		editor(next).setText("tea");
		waitUntil("the search row", () -> row(next, BING.replace("%s", "tea")) != null);
		editor(next).getOnItemClickListener().onItemClick(null, null, rowIndex(next, BING.replace("%s", "tea")), 0);
		assertEquals(BING.replace("%s", "tea"), opened.get(opened.size() - 1));
	}

	@Test
	public void searchResultPageShowsTheWordsOtherPagesTheAddress() throws Exception {
		AddressPanel panel = newPanel();
		panel.setUrl("http://www.google.com/search?q=hello+world&hl=en");
		assertEquals("hello world", editor(panel).getText().toString());
		// another engine's page is not the current engine's: the address stays
		panel.setUrl("http://www.bing.com/search?q=hello");
		assertEquals("http://www.bing.com/search?q=hello", editor(panel).getText().toString());
		panel.setUrl("http://www.google.com/maps");
		assertEquals("http://www.google.com/maps", editor(panel).getText().toString());
		// Wikipedia's page carries the words in its path; its bare host shows the address
		SearchEngineManager.getInstance().currentUrlTemplate = "http://en.m.wikipedia.org/wiki/%s";
		panel.setUrl("http://en.m.wikipedia.org/wiki/Tea");
		assertEquals("Tea", editor(panel).getText().toString());
		panel.setUrl("http://en.m.wikipedia.org/");
		assertEquals("http://en.m.wikipedia.org/", editor(panel).getText().toString());
		// setting the address is not typing
		assertTrue(opened.isEmpty());
	}

	@Test
	public void progressRefreshStopAndClear() throws Exception {
		AddressPanel panel = newPanel();
		panel.setUrl("http://example.com/");
		panel.setProgress(30);
		assertEquals(1, panel.getState());
		panel.findViewById(R.id.address_refresh_button).performClick();
		panel.setProgress(100);
		assertEquals(2, panel.getState());
		panel.findViewById(R.id.address_refresh_button).performClick();
		assertEquals(List.of(R.id.addr_stop, R.id.addr_refresh), commands);

		panel.setUrl("");
		editor(panel).setText("some words");
		View clear = button(panel, R.string.addr_clear);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", editor(panel).getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertTrue(opened.isEmpty());
	}
}
