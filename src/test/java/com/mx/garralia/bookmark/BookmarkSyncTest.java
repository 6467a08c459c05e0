package com.mx.garralia.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.R;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.preferences.PreferenceManager2;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Bookmark sync from the bookmark screen's sync button, logged in on the sign-in stand-in, against
 * the bookmark sync stand-in. Each test logs in its own user, so what the server keeps does not mix.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BookmarkSyncTest {
	private static final String HOST = "bookmark.sync.browser-com.example";
	private static BookmarkSyncServer server;

	private Application app;
	private BookmarkActivity screen;

	@BeforeClass
	public static void startServers() throws Exception {
		SyncFixture.startSignIn();
		server = new BookmarkSyncServer(SyncFixture.address(HOST), 80);
		server.start();
	}

	@AfterClass
	public static void stopServers() {
		server.stop();
		SyncFixture.stopSignIn();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SyncFixture.initApp(app);
		Robolectric.setupContentProvider(BookmarkProvider.class, BookmarkProvider.AUTHORITY);
		DatabaseManager.getInstance().getDatabase().delete("bookmark", null, null);
		screen = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
	}

	/** Taps the sync button and waits for the result the sync tells. */
	private String sync() throws Exception {
		final int before = ShadowToast.shownToastCount();
		screen.findViewById(R.id.bm_btn_sync).performClick();
		SyncFixture.waitUntil("the sync's result", () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	private String localVersion(String uid) {
		return app.getSharedPreferences("version" + uid, 0).getString("version", null);
	}

	/** The bookmark tree as text: folders as title{...}, bookmarks as title=url, by title. */
	private static String tree(long parent) {
		Cursor c = BookmarkStore.query(parent, "title");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? ", " : "").append(c.getString(2));
			sb.append(c.getInt(4) == 1 ? "{" + tree(c.getLong(0)) + "}" : "=" + c.getString(3));
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void bookmarksGoUpAndASecondDeviceGetsThem() throws Exception {
		String uid = SyncFixture.logIn(1);
		long news = BookmarkStore.insert(0, "News", null);
		BookmarkStore.insert(news, "Daily <b>", "http://daily.example/");
		BookmarkStore.insert(0, "Mail & more", "http://mail.example/?a=1&b=2");
		String mine = tree(0);

		assertEquals("Bookmarks synced", sync());
		assertEquals(1, server.version(uid));
		assertEquals("1", localVersion(uid));

		// the same account on a second device, whose store is empty
		DatabaseManager.getInstance().getDatabase().delete("bookmark", null, null);
		app.getSharedPreferences("version" + uid, 0).edit().clear().commit();
		PreferenceManager2.getInstance().putBoolean("sync", true);
		assertEquals("", tree(0));

		assertEquals("Bookmarks synced", sync());
		assertEquals(mine, tree(0));
		assertEquals("1", localVersion(uid));
		assertEquals(1, server.version(uid));
	}

	@Test
	public void whenBothAreCurrentNothingMoves() throws Exception {
		String uid = SyncFixture.logIn(2);
		BookmarkStore.insert(0, "Weather", "http://weather.example/");
		assertEquals("Bookmarks synced", sync());

		assertEquals("Bookmarks are up to date", sync());
		assertEquals(1, server.version(uid));
		assertEquals("1", localVersion(uid));

		// a change here goes up as the next version
		BookmarkStore.insert(0, "Maps", "http://maps.example/");
		assertEquals("Bookmarks synced", sync());
		assertEquals(2, server.version(uid));
		assertEquals("2", localVersion(uid));
	}

	@Test
	public void changesLeftByAnUploadCutOffGoUpAfterTheServerCopyComesIn() throws Exception {
		String uid = SyncFixture.logIn(4);
		BookmarkStore.insert(0, "Weather", "http://weather.example/");
		assertEquals("Bookmarks synced", sync());

		// another device of the account, whose own bookmark's upload was cut off
		DatabaseManager.getInstance().getDatabase().delete("bookmark", null, null);
		app.getSharedPreferences("version" + uid, 0).edit().clear().commit();
		BookmarkStore.insert(0, "Maps", "http://maps.example/");
		SyncResumeState.getInstance(app).setPending();
		PreferenceManager2.getInstance().putBoolean("sync", true);

		assertEquals("Bookmarks synced", sync());
		assertEquals("Maps=http://maps.example/, Weather=http://weather.example/", tree(0));
		assertEquals(2, server.version(uid));
	}

	@Test
	public void aServerFailureIsReported() throws Exception {
		String uid = SyncFixture.logIn(3);
		BookmarkStore.insert(0, "Weather", "http://weather.example/");
		server.stop();
		try {
			assertEquals("Bookmark sync failed", sync());
			assertNull(localVersion(uid));
		} finally {
			server = new BookmarkSyncServer(SyncFixture.address(HOST), 80);
			server.start();
		}
		assertEquals("Bookmarks synced", sync());
		assertEquals(1, server.version(uid));
	}
}
