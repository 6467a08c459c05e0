package com.mx.garralia.navigation;

import static com.mx.garralia.navigation.QuickDialHomeTest.DEFAULTS;
import static com.mx.garralia.navigation.QuickDialTesting.settle;
import static com.mx.garralia.navigation.QuickDialTesting.startBrowser;
import static com.mx.garralia.navigation.QuickDialTesting.storedTitles;
import static com.mx.garralia.navigation.QuickDialTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.navigation.reader.ReaderConfig;
import com.mx.garralia.navigation.reader.ReaderDao;
import com.mx.garralia.navigation.reader.ReaderSection;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.util.Md5Utils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The cloud backup of quick dial and RSS subscriptions, at the user-data stand-in on
 * mm.sync-intl.example (stubs/hosts maps the name to a loopback address): start-up uploads what
 * changed or was last uploaded more than a week ago, and a first install offers the backup found
 * for the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DialRssSyncTest {
	private static final long DAY = 24 * 3600 * 1000L;
	private static UserDataServer server;
	private static int devices;

	private Application app;
	private SharedPreferences prefs;
	private String dialUid;
	private String rssUid;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new UserDataServer(InetAddress.getByName("mm.sync-intl.example").getHostAddress(), 80);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A device of its own for each test, so that each has its own backup on the server. */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		String imei = "86000000000" + (1000 + ++devices);
		prefs.edit().putString("localimei", imei).commit();
		dialUid = Md5Utils.md5((imei + "_DIAL").getBytes());
		rssUid = Md5Utils.md5((imei + "_RSS").getBytes());
		SyncFixture.reset(DatabaseManager.class);
		PreferenceManager2.getInstance().init(app);
		// the default dials are in place before start-up looks at them
		NavigationHelper.prepareDatabase();
	}

	private static String encode(JSONArray array) {
		return Base64.encodeToString(array.toString().getBytes(), Base64.NO_WRAP);
	}

	private static JSONArray decode(String data) throws Exception {
		return new JSONArray(new String(Base64.decode(data, Base64.NO_WRAP)));
	}

	private static List<String> titles(JSONArray array) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			titles.add(array.getJSONObject(i).getString("title"));
		}
		return titles;
	}

	private static void subscribe(String title, String sectionId) {
		ReaderSection section = new ReaderSection();
		section.title = title;
		section.sectionId = sectionId;
		section.showTitle = title;
		section.iconUrl = "http://feeds.example/" + sectionId + ".png";
		section.parentId = "0";
		section.language = "en";
		section.status = 1;
		ReaderDao.insertSection(section);
	}

	@Test
	public void startUpUploadsChangedQuickDialAndRss() throws Exception {
		prefs.edit().putBoolean("firstInstall_quickdial_rss", false).putBoolean("needUpLoad_quick", true)
				.putBoolean("needUpLoad_rss", true).commit();
		subscribe("Tech Feed", "tech1");
		startBrowser();

		waitUntil("both uploads", () -> server.get(dialUid) != null && server.get(rssUid) != null);
		assertEquals(DEFAULTS, titles(decode(server.get(dialUid))));
		JSONArray rss = decode(server.get(rssUid));
		assertEquals(Arrays.asList("Tech Feed"), titles(rss));
		assertEquals("tech1", rss.getJSONObject(0).getString("section_id"));
		waitUntil("the uploads marked done", () -> !prefs.getBoolean("needUpLoad_quick", true)
				&& !prefs.getBoolean("needUpLoad_rss", true));
		assertTrue(prefs.getLong("lastUpLoad_quick_time", 0) > System.currentTimeMillis() - DAY);
		assertTrue(prefs.getLong("lastUpLoad_rss_time", 0) > System.currentTimeMillis() - DAY);
	}

	@Test
	public void aDeviceInChineseAsUsedInTaiwanBacksUpToTheInternationalServer() throws Exception {
		Locale.setDefault(Locale.TAIWAN);
		SyncFixture.reset(DialRssSync.class);
		try {
			prefs.edit().putBoolean("firstInstall_quickdial_rss", false).putBoolean("needUpLoad_quick", true).commit();
			startBrowser();
			waitUntil("the upload", () -> server.get(dialUid) != null);
			assertEquals("mm.sync-intl.example", server.host);
		} finally {
			Locale.setDefault(Locale.US);
			SyncFixture.reset(DialRssSync.class);
		}
	}

	@Test
	public void startUpUploadsWhatWasLastUploadedMoreThanAWeekAgo() throws Exception {
		final long weekAndDayAgo = System.currentTimeMillis() - 8 * DAY;
		prefs.edit().putBoolean("firstInstall_quickdial_rss", false).putLong("lastUpLoad_quick_time",
				System.currentTimeMillis() - DAY).putLong("lastUpLoad_rss_time", weekAndDayAgo).commit();
		subscribe("Tech Feed", "tech1");
		startBrowser();

		waitUntil("the RSS upload", () -> prefs.getLong("lastUpLoad_rss_time", 0) > weekAndDayAgo);
		assertEquals(Arrays.asList("Tech Feed"), titles(decode(server.get(rssUid))));
		Thread.sleep(500);
		settle();
		assertNull("quick dial was uploaded a day ago", server.get(dialUid));
	}

	@Test
	public void aFirstInstallWithoutABackupUploadsTheLocalData() throws Exception {
		startBrowser();
		waitUntil("both uploads", () -> server.get(dialUid) != null && server.get(rssUid) != null);
		assertEquals(DEFAULTS, titles(decode(server.get(dialUid))));
		waitUntil("the first install settled", () -> !prefs.getBoolean("firstInstall_quickdial_rss", true));
	}

	/** A backup with two browser dials in this device's language, a user's dial and a feed. */
	private void backUp() throws Exception {
		String language = AppEnvironment.languageOf(app);
		JSONArray dials = new JSONArray();
		dials.put(dial(1, "Cloud News", "http://news.example/", 1, 0, language));
		dials.put(dial(2, "Cloud Mail", "http://mail.example/", 1, 1, language));
		dials.put(dial(-1, "My Page", "http://mine.example/", 2, 2, "null"));
		server.put(dialUid, encode(dials));
		JSONArray feeds = new JSONArray();
		feeds.put(new JSONObject().put("title", "Cloud Feed").put("section_id", "cloud1").put("show_title", "Cloud Feed")
				.put("icon_url", "http://feeds.example/cloud1.png").put("parent_id", "0").put("language", language)
				.put("position", 1).put("sort_id", 1).put("status", 1));
		server.put(rssUid, encode(feeds));
	}

	private static JSONObject dial(int id, String title, String url, int source, int position, String language)
			throws Exception {
		return new JSONObject().put("quickdial_id", id).put("title", title).put("url", url).put("source", source)
				.put("position", position).put("deletable", 1).put("deleted", 0).put("screen", "normal")
				.put("language", language).put("flag", 0).put("user_modified", 0).put("icon_url", "null");
	}

	/** Starts the browser on a first install and waits for the question about the backup. */
	private QuickdialSynDialogActivity askedToRestore() throws Exception {
		final MxBrowserActivity browser = startBrowser();
		final Intent[] asked = new Intent[1];
		waitUntil("the question about the backup", () -> {
			for (Intent next; (next = shadowOf(browser).getNextStartedActivity()) != null;) {
				if (next.getComponent().getClassName().equals(QuickdialSynDialogActivity.class.getName())) {
					asked[0] = next;
				}
			}
			return asked[0] != null;
		});
		return Robolectric.buildActivity(QuickdialSynDialogActivity.class, asked[0]).setup().get();
	}

	@Test
	public void aFirstInstallWithABackupAsksAndRestoresItWhenConfirmed() throws Exception {
		backUp();
		QuickdialSynDialogActivity dialog = askedToRestore();
		dialog.findViewById(R.id.quickdial_syn_ok).performClick();

		final List<String> restored = Arrays.asList("Cloud News", "Cloud Mail", "My Page");
		waitUntil("the restored quick dial and feed", () -> restored.equals(storedTitles())
				&& DatabaseUtils.queryNumEntries(ReaderConfig.getDatabase(), "reader", "section_id=?",
						new String[] { "cloud1" }) == 1);
		assertTrue(dialog.isFinishing());
		assertFalse(prefs.getBoolean("firstInstall_quickdial_rss", true));
	}

	@Test
	public void aFirstInstallThatCannotReadTheBackupLeavesIt() throws Exception {
		backUp();
		String backup = server.get(dialUid);
		server.failReads = true;
		int before = server.reads;
		try {
			startBrowser();
			waitUntil("both reads", () -> server.reads >= before + 2);
			Thread.sleep(500);
			assertEquals(backup, server.get(dialUid));
			// asked again at the next start
			assertTrue(prefs.getBoolean("firstInstall_quickdial_rss", true));
		} finally {
			server.failReads = false;
		}
	}

	@Test
	public void aFirstInstallWithABackupKeepsTheLocalDataWhenRefused() throws Exception {
		backUp();
		String backup = server.get(dialUid);
		QuickdialSynDialogActivity dialog = askedToRestore();
		dialog.findViewById(R.id.quickdial_syn_cancel).performClick();
		settle();

		assertTrue(dialog.isFinishing());
		assertEquals(DEFAULTS, storedTitles());
		assertEquals(0, DatabaseUtils.queryNumEntries(ReaderConfig.getDatabase(), "reader", "section_id=?",
				new String[] { "cloud1" }));
		assertFalse(prefs.getBoolean("firstInstall_quickdial_rss", true));
		assertEquals(backup, server.get(dialUid));
	}
}
