package com.mx.garralia.cloud.tabsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.mx.core.Tab;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.cloud.TransferServer;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.melberio.AccountManager;
import com.mx.melberio.AccountServer;


import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/**
 * The mirror of the open tabs in the user's "tbsc" store on the transfer stand-in, as the browser
 * window keeps it: a finished page uploads its tab, a closed tab is removed, the tabs of the last
 * run go up when they come back. Each test starts the window and logs in its own user.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TabMirrorTest {
	private static final String TRANSFER_HOST = "transfile-s.cloud.example";
	private static AccountServer accounts;
	private static TransferServer transfer;

	private Application app;
	private ActivityController<MxBrowserActivity> controller;
	private MxBrowserActivity activity;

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

	/** Each test is a new start of the app on a device with an android id. */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SyncFixture.reset(DatabaseManager.class);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppEnvironment.getInstance().initialized = false;
	}

	@After
	public void tearDown() {
		TabSyncManager.getInstance().close();
	}

	/** Starts the window on the address or, with none, as the launcher does. */
	private void start(String url) {
		Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		controller = Robolectric.buildActivity(MxBrowserActivity.class, intent.setClass(app, MxBrowserActivity.class)).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs syncN in; the cloud's start then readies the tab sync. */
	private void logIn(int n) throws Exception {
		SyncFixture.logIn(n);
		SyncFixture.waitUntil("the tab sync", TabSyncManager.getInstance()::isReady);
	}

	/** The current tab's page ends loading, as its web view reports it; returns the tab. */
	private Tab finishLoading() {
		MxWebClientView page = (MxWebClientView) activity.getViewManager().getCurrentPage();
		WebView web = page.getWebView();
		shadowOf(web).pushEntryToHistory(page.getUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, page.getUrl());
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getViewManager().getCurrentTab();
	}

	/** The tab's file in the store, or null. */
	private byte[] file(Tab tab) {
		return transfer.file(AccountManager.getCurrentUserId(), "tbsc",
				CloudUtils.getDeviceId() + "/" + app.getPackageName().hashCode() + "/" + tab.getTabId());
	}

	/** The tab as the store holds it. */
	private JSONObject stored(Tab tab) throws Exception {
		return new JSONArray(new String(file(tab))).getJSONObject(0);
	}

	/** The user switches the setting. */
	private static void setting(String key, boolean on) {
		PreferenceManager2.getInstance().getPreferences().edit().putBoolean(key, on).commit();
	}

	@Test
	public void openingAndClosingTabsMirrorsThem() throws Exception {
		start("http://weather.example/");
		logIn(6);
		Tab weather = finishLoading();
		SyncFixture.waitUntil("the tab's upload", () -> file(weather) != null);
		assertEquals("http://weather.example/", stored(weather).getString("url"));
		assertTrue(stored(weather).getBoolean("current"));

		activity.openUrl("http://news.example/", true);
		Tab news = finishLoading();
		SyncFixture.waitUntil("the second tab's upload", () -> file(news) != null);
		assertTrue(activity.onRemoveTab(activity.getViewManager().indexOf(news)));
		SyncFixture.waitUntil("the closed tab's removal", () -> file(news) == null);
		assertNotNull(file(weather));

		// a tab whose page never finished goes up when the next start brings it back
		activity.openUrl("http://sport.example/", true);
		Tab sport = activity.getViewManager().getCurrentTab();
		controller.pause().stop().destroy();
		assertNull(file(sport));
		start(null);
		SyncFixture.waitUntil("the restored tab's upload", () -> file(sport) != null);
		assertEquals("http://sport.example/", stored(sport).getString("url"));
	}

	@Test
	public void withTabSyncOffOrIncognitoNothingGoes() throws Exception {
		start("http://weather.example/");
		logIn(7);
		setting("tab_sync", false);
		Tab off = finishLoading();
		setting("tab_sync", true);
		setting("incognito", true);
		activity.openUrl("http://secret.example/", true);
		Tab incognito = finishLoading();

		setting("incognito", false);
		activity.openUrl("http://news.example/", true);
		Tab on = finishLoading();
		SyncFixture.waitUntil("the tab sent with sync on", () -> file(on) != null);
		assertNull(file(off));
		assertNull(file(incognito));
	}

	@Test
	public void anAnonymousUserHasNoTabSync() throws Exception {
		((MxBrowser) app).init();
		AccountManager.getInstance().logout();
		assertFalse(TabSyncManager.getInstance().init(app));
		assertFalse(TabSyncManager.canSync(app));
	}
}
