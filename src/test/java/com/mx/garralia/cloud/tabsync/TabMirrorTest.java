package com.mx.garralia.cloud.tabsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mx.core.MxActivity;
import com.mx.core.Tab;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.SyncFixture.HostActivity;
import com.mx.garralia.TabInfo;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.cloud.TransferServer;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.melberio.AccountManager;
import com.mx.melberio.AccountServer;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The mirror of the open tabs in the user's "tbsc" store on the transfer stand-in, driven through
 * cloud.tabsync.TabSyncManager's entry points as the browser activity drives them when tabs open,
 * close or come back. Each test logs in its own user.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TabMirrorTest {
	private static final String TRANSFER_HOST = "transfile-s.cloud.example";
	private static AccountServer accounts;
	private static TransferServer transfer;

	private Application app;
	private HostActivity host;
	private PreferenceManager2 prefs;

	/** A page that shows an address under a title. */
	static class Page extends MxBrowserClientView {
		final String title;

		Page(MxActivity<?> activity, TabInfo tabInfo, String title) {
			super(activity, tabInfo);
			this.title = title;
		}

		@Override
		public String getTitle() {
			return title;
		}
	}

	@BeforeClass
	public static void startServers() throws Exception {
		SSLContext ssl = SyncFixture.useTls(TRANSFER_HOST);
		accounts = SyncFixture.startAccounts(ssl);
		transfer = new TransferServer(SyncFixture.address(TRANSFER_HOST), 443, ssl);
		transfer.start();
	}

	@AfterClass
	public static void stopServers() {
		accounts.stop();
		transfer.stop();
		SyncFixture.restoreTls();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager2.getInstance();
		prefs.init(app);
		SyncFixture.initApp(app);
		prefs.tabSyncEnabled = true;
		prefs.incognito = false;
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		TabSyncManager.getInstance().close();
	}

	/** Opens a tab on the address, without telling the tab sync. */
	private Tab tab(String url, String title) {
		Page page = new Page(host, host, title);
		page.loadUrl(url);
		return host.getViewManager().addTab(page, true);
	}

	/** What the store holds for the tab, as text, or null. */
	private String stored(Tab tab) {
		byte[] file = transfer.file(AccountManager.getCurrentUserId(), "tbsc",
				CloudUtils.getDeviceId() + "/" + app.getPackageName().hashCode() + "/" + tab.getTabId());
		return file == null ? null : new String(file);
	}

	@Test
	public void openingAndClosingTabsMirrorsThem() throws Exception {
		SyncFixture.logIn(6);
		assertTrue(TabSyncManager.getInstance().init(app));

		final Tab weather = tab("http://weather.example/", "Weather");
		TabSyncManager.syncIfEnabled(weather, app);
		SyncFixture.waitUntil("the tab's upload", () -> stored(weather) != null);
		JSONArray json = new JSONArray(stored(weather));
		assertEquals(1, json.length());
		assertEquals("http://weather.example/", json.getJSONObject(0).getString("url"));
		assertEquals("Weather", json.getJSONObject(0).getString("title"));
		assertTrue(json.getJSONObject(0).getBoolean("current"));

		// the browser's own pages stay home
		Tab list = tab("mx://tab", "Tabs on my other devices");
		TabSyncManager.syncIfEnabled(list, app);

		// a restore sends every tab
		final Tab news = tab("http://news.example/", "News");
		TabSyncManager.syncTabGroups(host.getViewManager(), app);
		SyncFixture.waitUntil("the restored tabs", () -> stored(news) != null);
		assertNull(stored(list));

		TabSyncManager.syncSingleTab(news, app);
		host.getViewManager().closeTab(host.getViewManager().indexOf(news));
		SyncFixture.waitUntil("the closed tab's removal", () -> stored(news) == null);
		assertNotNull(stored(weather));
	}

	@Test
	public void withTabSyncOffOrIncognitoNothingGoes() throws Exception {
		SyncFixture.logIn(7);
		assertTrue(TabSyncManager.getInstance().init(app));

		prefs.tabSyncEnabled = false;
		Tab off = tab("http://weather.example/", "Weather");
		TabSyncManager.syncIfEnabled(off, app);
		prefs.tabSyncEnabled = true;
		prefs.incognito = true;
		Tab incognito = tab("http://secret.example/", "Secret");
		TabSyncManager.syncIfEnabled(incognito, app);
		TabSyncManager.syncTabGroups(host.getViewManager(), app);

		prefs.incognito = false;
		final Tab on = tab("http://news.example/", "News");
		TabSyncManager.syncIfEnabled(on, app);
		SyncFixture.waitUntil("the tab sent with sync on", () -> stored(on) != null);
		assertNull(stored(off));
		assertNull(stored(incognito));
	}

	@Test
	public void anAnonymousUserHasNoTabSync() throws Exception {
		AccountManager.getInstance().logout();
		assertFalse(TabSyncManager.getInstance().init(app));
		assertFalse(TabSyncManager.canSync(app));
	}
}
