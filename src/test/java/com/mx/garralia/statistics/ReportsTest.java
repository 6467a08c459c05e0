package com.mx.garralia.statistics;

import static com.mx.garralia.statistics.StatsTesting.waitForCore;
import static com.mx.garralia.statistics.StatsTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.ShortLivedHttpService;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.navigation.reader.ReaderConfig;
import com.mx.garralia.navigation.reader.ReaderItem;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.util.BackgroundHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The reports sent to the statistics stand-ins (stats.example and activation.example, plain HTTP):
 * the daily activation, the MTK activation, the session report through ShortLivedHttpService, and
 * the install referrer (and log.datacenter.*.vendor.example: the reader's read log).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	private static final List<StatsServer> servers = new ArrayList<StatsServer>();

	private Application app;
	private SharedPreferences prefs;

	@BeforeClass
	public static void startServers() throws Exception {
		Set<String> addresses = new LinkedHashSet<String>();
		for (String host : new String[] { "stats.example", "activation.example",
				"log.datacenter." + ReaderConfig.getDomain() + ".vendor.example" }) {
			addresses.add(InetAddress.getByName(host).getHostAddress());
		}
		for (String address : addresses) {
			StatsServer s = new StatsServer(address, 80, null);
			s.start();
			servers.add(s);
		}
	}

	@AfterClass
	public static void stopServers() {
		for (StatsServer s : servers) {
			s.stop();
		}
		servers.clear();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager2.getInstance().init(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppEnvironment.getInstance().init(app);
		AppEnvironment.enabled = true;
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** The reports received so far whose "pt" (or, for MTK, "n") is the one given. */
	private static List<JSONObject> reports(String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (StatsServer s : servers) {
			for (JSONObject r : s.reports()) {
				if (value.equals(r.optString(key))) {
					found.add(r);
				}
			}
		}
		return found;
	}

	/** How many session reports are kept for later. */
	private int unsent() {
		try {
			return new JSONArray(prefs.getString("unsend_sessions", "[]")).length();
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theActivationIsSentOnceADayAndAtMostTenTimes() throws Exception {
		prefs.edit().putString("flag_ule88", "enabled").commit();
		SyncFixture.reset(ActivationTracker.class);
		int before = reports("pt", "firstconn").size();
		ActivationTracker tracker = ActivationTracker.getInstance(app);
		tracker.sendActivation(app);
		waitUntil(() -> reports("pt", "firstconn").size() == before + 1);
		JSONObject sent = reports("pt", "firstconn").get(before);
		assertEquals(AppEnvironment.deviceImei, sent.getJSONObject("data").getString("clientid"));
		String today = BackgroundHelper.formatDate("yyyyMMdd");
		waitUntil(() -> prefs.getString("activitation_days", "").contains(today));

		// the same day: nothing more
		tracker.sendActivation(app);
		Thread.sleep(300);
		assertEquals(before + 1, reports("pt", "firstconn").size());

		// on another day, after ten activations already sent: none
		StringBuilder ten = new StringBuilder();
		for (int day = 10; day < 20; day++) {
			ten.append("200001").append(day).append("vzn_s;");
		}
		prefs.edit().putString("activitation_days", ten.toString()).commit();
		SyncFixture.reset(ActivationTracker.class);
		tracker = ActivationTracker.getInstance(app);
		tracker.sendActivation(app);
		final ActivationTracker loading = tracker;
		waitUntil(() -> loading.activationDays != null);
		Thread.sleep(300);
		assertEquals(before + 1, reports("pt", "firstconn").size());
	}

	@Test
	public void withTheSwitchOffNoActivationIsSent() throws Exception {
		prefs.edit().putString("flag_ule88", "disabled").commit();
		SyncFixture.reset(ActivationTracker.class);
		int before = reports("pt", "firstconn").size();
		ActivationTracker.getInstance(app).sendActivation(app);
		Thread.sleep(300);
		waitForCore();
		assertEquals(before, reports("pt", "firstconn").size());
	}

	@Test
	public void theMtkActivationGoesOnceAfterThreeAddressesInADay() throws Exception {
		SyncFixture.reset(MtkActivationTracker.class);
		int tracked = reports("n", "track").size();
		int before = reports("n", "mtk1").size();
		MtkActivationTracker mtk = MtkActivationTracker.getInstance(app);
		mtk.trackUrl("http://news.example/");
		mtk.trackUrl("http://mail.example/");
		assertEquals(before, reports("n", "mtk1").size());
		mtk.trackUrl("http://rail.example/");
		waitUntil(() -> reports("n", "mtk1").size() == before + 1);
		waitUntil(() -> prefs.getBoolean("mtk_has_been_activated", false));
		waitUntil(() -> reports("n", "track").size() == tracked + 3);
		assertEquals("http://rail.example/", reports("n", "track").get(tracked + 2).getJSONObject("data").getString("url"));
		JSONObject sent = reports("n", "mtk1").get(before);
		assertEquals(3, sent.getJSONObject("data").getInt("tabs_one_day"));

		// activated: later addresses are neither logged nor sent
		mtk.trackUrl("http://shop.example/");
		Thread.sleep(300);
		assertEquals(tracked + 3, reports("n", "track").size());
		assertEquals(before + 1, reports("n", "mtk1").size());
	}

	@Test
	public void theSessionGoesThroughTheServiceWhenTheBrowserCloses() throws Exception {
		int before = reports("pt", "duration").size();
		Activity window = Robolectric.buildActivity(Activity.class).setup().get();
		SessionTracker tracker = SessionTracker.getInstance();
		tracker.startSession(window);
		tracker.countUrl();
		tracker.countUrl();
		tracker.countTab();
		tracker.stopSession(window, "close");

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ShortLivedHttpService.class.getName(), started.getComponent().getClassName());
		ServiceController<ShortLivedHttpService> service = Robolectric.buildService(ShortLivedHttpService.class, started)
				.create().startCommand(0, 1);
		waitUntil(() -> reports("pt", "duration").size() == before + 1);
		JSONObject session = reports("pt", "duration").get(before);
		assertEquals("close", session.getString("m"));
		assertEquals(2, session.getJSONObject("data").getInt("uct"));
		assertEquals(2, session.getJSONObject("data").getInt("tct"));
		assertTrue(session.getString("dr").matches("\\d+:\\d+"));
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void withReportingOffTheSessionIsKeptAndSentOnALaterStart() throws Exception {
		AppEnvironment.enabled = false;
		int before = reports("pt", "duration").size();
		Activity window = Robolectric.buildActivity(Activity.class).setup().get();
		SessionTracker tracker = SessionTracker.getInstance();
		tracker.startSession(window);
		tracker.countUrl();
		tracker.stopSession(window, "close");
		Robolectric.buildService(ShortLivedHttpService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		waitUntil(() -> unsent() == 1);
		// a session ended otherwise is kept too
		tracker.startSession(window);
		tracker.stopSession(window, "background");
		waitForCore();
		assertEquals(2, unsent());
		assertEquals(before, reports("pt", "duration").size());

		AppEnvironment.enabled = true;
		tracker.sendUnsentSessions(app);
		waitUntil(() -> reports("pt", "duration").size() == before + 2);
		int urls = reports("pt", "duration").get(before).getJSONObject("data").optInt("uct")
				+ reports("pt", "duration").get(before + 1).getJSONObject("data").optInt("uct");
		assertEquals(1, urls);
		assertEquals("[]", prefs.getString("unsend_sessions", null));
	}

	@Test
	public void aReferrerOnTheFirstInstallSavesTheChannel() throws Exception {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.firstInstallTime = 1000;
		info.lastUpdateTime = 1000;
		int before = reports("pt", "referrer").size();
		String referrer = "utm_source%3Dgoogle-play%26utm_campaign%3Ddestop_icon";
		new PlayCampaignReceiver().onReceive(app,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		assertEquals("6200889000", AppEnvironment.channelId);
		assertEquals("6200889000", prefs.getString("channelId", null));
		waitUntil(() -> reports("pt", "referrer").size() == before + 1);
		assertEquals(referrer, reports("pt", "referrer").get(before).getJSONObject("data").getString("referrer"));
	}

	@Test
	public void aReferrerAfterAnUpdateChangesNothing() throws Exception {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.firstInstallTime = 1000;
		info.lastUpdateTime = 5000;
		AppEnvironment.channelId = "6200000001";
		new PlayCampaignReceiver().onReceive(app,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_campaign=6200000002"));
		assertEquals("6200000001", AppEnvironment.channelId);
		assertFalse("6200000002".equals(prefs.getString("channelId", null)));
	}

	@Test
	public void readsLongerThanThreeSecondsAreLoggedAndUploaded() throws Exception {
		SyncFixture.reset(ReaderStatistics.class);
		ReaderStatistics reads = ReaderStatistics.getInstance();
		int before = 0;
		for (StatsServer s : servers) {
			before += s.readLogs().size();
		}
		for (int id = 1; id <= 3; id++) {
			ReaderItem item = new ReaderItem();
			item.itemId = id;
			item.sectionId = "news";
			reads.getOrCreateEntry(item);
			reads.finishEntry(item, true); // a read that counts whatever its length
		}
		ReaderItem glance = new ReaderItem();
		reads.getOrCreateEntry(glance);
		reads.endEntry(glance); // too short to count
		waitForCore();
		reads.postUpload();
		final int sent = before;
		waitUntil(() -> {
			int n = 0;
			for (StatsServer s : servers) {
				n += s.readLogs().size();
			}
			return n == sent + 1;
		});
		JSONObject log = null;
		for (StatsServer s : servers) {
			if (!s.readLogs().isEmpty()) {
				log = s.readLogs().get(s.readLogs().size() - 1);
			}
		}
		assertEquals(3, log.getInt("count"));
		assertEquals(3, log.getJSONArray("readed").getJSONObject(2).getInt("id"));
		waitUntil(() -> "[]".equals(PreferenceManager2.getInstance().getPreferences().getString("readerstat", null)));
	}
}
