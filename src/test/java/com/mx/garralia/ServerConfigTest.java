package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;
import android.provider.Settings;

import com.mx.core.AppBroadcaster;
import com.mx.core.Skinnable;
import com.mx.garralia.preferences.PreferenceManager2;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start-up load of the server configuration from the configuration stand-in (ConfigServer, at
 * the host of AppEnvironment.configUrl): settings land in the preferences, resources are saved and
 * their users read them again, and a newer version is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
	private ConfigServer server;
	private Application app;
	private final List<Intent> received = new ArrayList<Intent>();
	private final Skinnable receiver = new Skinnable() {
		@Override
		public void onReceiveAction(Context context, Intent intent) {
			received.add(intent);
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SyncFixture.reset(DatabaseManager.class);
		PreferenceManager2.getInstance().init(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppEnvironment.getInstance().init(app);
		SearchEngineManager.getInstance().setContext(app);
		server = new ConfigServer(InetAddress.getByName(new URL(AppEnvironment.configUrl).getHost()).getHostAddress(), 80);
		server.start();
		ResourceManager.getInstance().register(app);
		AppBroadcaster.getInstance().register("com.mx.action.VERSION_UPDATE", receiver);
		AppBroadcaster.getInstance().register("com.mx.garralia.SHOW_NOTIFYCATION", receiver);
	}

	@After
	public void tearDown() {
		AppBroadcaster.getInstance().unregister(receiver);
		server.stop();
	}

	private void loadConfig(boolean silent) {
		PreferenceManager2.getInstance().putBoolean("pref_server_config_has_loaded", false);
		ResourceManager.getInstance().loadConfig(AppEnvironment.configUrl, silent, AppEnvironment.systemLanguage());
		waitUntil(() -> PreferenceManager2.getInstance().getBoolean("pref_server_config_has_loaded", false));
	}

	@Test
	public void startUpLoadsSettingsAndResourcesAndTheirUsersReadThem() {
		PreferenceManager2.getInstance().putString("homepage_style", "user's");
		server.setConfiguration("server_collect_flag", "false", "");
		server.setConfiguration("homepage_style", "server's", "write-if-no-set");
		server.setConfiguration("welcome_page", "http://welcome.example/", "write-on-first");
		server.addTopSite("Weather Today", "http://weather.example/", "weather", "forecast");
		server.addUserAgentSite("mobile.example", "StandInAgent/1.0");
		server.setNotification("Bookmarks now sync");

		loadConfig(true);
		shadowOf(Looper.getMainLooper()).idle();

		PreferenceManager2 prefs = PreferenceManager2.getInstance();
		assertEquals("false", prefs.getString("server_collect_flag", null));
		assertEquals("user's", prefs.getString("homepage_style", null));
		assertEquals("http://welcome.example/", prefs.getString("welcome_page", null));
		assertFalse(prefs.getBoolean("is_first_use", true));
		assertTrue(new File(ResourceManager.getInstance().getResourcePath("topsites")).exists());

		List<SuggestionItem> items = new UrlSuggestionProvider(app).query("content://mx.history", "forec");
		assertTrue(containsUrl(items, "http://weather.example/"));
		WebView web = new WebView(app);
		SpecialUaManager.getInstance().applyUserAgent(web, "http://www.mobile.example/news");
		assertEquals("StandInAgent/1.0", web.getSettings().getUserAgentString());
		assertEquals(1, received.size());
		assertEquals("Bookmarks now sync", received.get(0).getStringExtra("notification"));

		// a later start finds a changed list: it is downloaded again and its users read the new one
		server.addTopSite("Rail Times", "http://rail.example/", "trains");
		server.addUserAgentSite("rail.example", "RailAgent/2.0");
		loadConfig(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(containsUrl(new UrlSuggestionProvider(app).query("content://mx.history", "train"), "http://rail.example/"));
		SpecialUaManager.getInstance().applyUserAgent(web, "http://rail.example/");
		assertEquals("RailAgent/2.0", web.getSettings().getUserAgentString());
		// the notification was shown once: the same one is not shown again
		assertEquals(1, received.size());
	}

	@Test
	public void theFixedWifiAddressOfNewerPlatformsIsNotKeptAsTheDeviceId() {
		// this device has no telephony id, and Wi-Fi gives every app 02:00:00:00:00:00
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:00:00:00:00:00");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		AppEnvironment.getInstance().init(app);
		assertEquals("", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("localimei", ""));
	}

	@Test
	public void aNewerVersionIsAnnouncedAndPromptedWhenAllowed() {
		server.setVersion(app.getPackageName(), AppEnvironment.versionCode + 1, "http://download.example/browser.apk",
				"Faster pages", true);

		// asked for (not silent): announced at once
		loadConfig(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertTrue(received.get(0).getBooleanExtra("has_new_version", false));
		assertEquals("http://download.example/browser.apk", received.get(0).getStringExtra("new_version_url"));

		// a background check with update checks on: the prompt follows 5 s later, with the changes
		received.clear();
		PreferenceManager2.getInstance().putBoolean("browser_update_check", true);
		loadConfig(true);
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertTrue(received.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(1, received.size());
		assertEquals("Faster pages", received.get(0).getStringExtra("changelog"));
		assertEquals("Faster pages", PreferenceManager2.getInstance().getString("new_version_changelog", null));

		// update checks off: no prompt
		received.clear();
		PreferenceManager2.getInstance().putBoolean("browser_update_check", false);
		loadConfig(true);
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		assertTrue(received.isEmpty());
	}

	@Test
	public void theSameVersionIsNotAnnounced() {
		server.setVersion(app.getPackageName(), AppEnvironment.versionCode, "http://download.example/browser.apk", "",
				true);
		loadConfig(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertFalse(received.get(0).getBooleanExtra("has_new_version", true));
		assertNull(received.get(0).getStringExtra("changelog"));
	}

	private static boolean containsUrl(List<SuggestionItem> items, String url) {
		for (SuggestionItem item : items) {
			if (url.equals(item.url)) {
				return true;
			}
		}
		return false;
	}

	private static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
