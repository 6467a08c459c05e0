package com.mx.garralia.navigation;

import static com.mx.garralia.navigation.QuickDialTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.cloud.push.PushWebSocketClient;
import com.mx.garralia.navigation.reader.RssNewsReaderActivity;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.statistics.StatisticsManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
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
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Promotion notifications: promotions come from the promotion stand-in at promotions.com.example
 * (https; stubs/hosts maps the name to a loopback address), due ones are notified, later ones get an
 * alarm that MxReceiver turns into a notification, and pushed ones (BroadcastMessage "adpromotion")
 * are fetched and notified the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	private static final String[] HOSTS = { "promotions.com.example", "promotions.cn.example" };
	private static final long HOUR = 3600 * 1000L;
	private static PromotionServer server;
	private static int nextId = 100;
	private final List<Integer> ids = new ArrayList<Integer>();

	private Application app;
	private NotificationManager notifications;
	private AlarmManager alarms;

	@BeforeClass
	public static void startServer() throws Exception {
		SSLContext ssl = SyncFixture.useTls(HOSTS);
		server = new PromotionServer(SyncFixture.address(HOSTS[0]), 443, ssl);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		SyncFixture.restoreTls();
	}

	/** This app's settings, environment, statistics and database, and a promotion manager of its own. */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SyncFixture.reset(DatabaseManager.class);
		SyncFixture.reset(PromotionManager.class);
		PreferenceManager2.getInstance().init(app);
		// a device's ids, which Robolectric leaves unset
		PreferenceManager2.getInstance().putString("localimei", "860000000000001");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		AppEnvironment.getInstance().init(app);
		StatisticsManager.getInstance().init(app);
		// every hour is allowed, so that the tests do not depend on when they run
		PreferenceManager2.getInstance().putString("push_notify_hours", "0-24");
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void removePromotions() {
		for (int id : ids) {
			server.remove(id);
		}
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	/** A promotion on the server, from start to start + a day; returns its id. */
	private int promotion(String title, String url, int type, long start, boolean icon) throws Exception {
		int id = ++nextId;
		ids.add(id);
		server.put(id, title, "About " + title, url, "ad", type, time(start), time(start + 24 * HOUR),
				icon ? png() : null);
		return id;
	}

	private static byte[] png() throws Exception {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, Color.ORANGE.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private void fetch() {
		PromotionManager.getInstance(app).fetchPromotions(app);
	}

	private Notification shown(int id) {
		return shadowOf(notifications).getNotification(32768 + id);
	}

	private Notification waitForNotification(final int id) throws InterruptedException {
		waitUntil("the notification of promotion " + id, () -> shown(id) != null);
		return shown(id);
	}

	/** The alarm set for the promotion, waiting for it. */
	private ShadowAlarmManager.ScheduledAlarm waitForAlarm(final int id) throws InterruptedException {
		waitUntil("the alarm of promotion " + id, () -> alarm(id) != null);
		return alarm(id);
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(int id) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if ("com.mx.garralia.action.promotions.notify".equals(intent.getAction())
					&& intent.getIntExtra("id", -1) == id) {
				return alarm;
			}
		}
		return null;
	}

	private static String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void fetchShowsTheDuePromotionAndSetsAnAlarmForTheLaterOne() throws Exception {
		long now = System.currentTimeMillis();
		int due = promotion("Spring sale", "http://shop.example/sale", 0, now - 60000, true);
		int later = promotion("Next week", "http://shop.example/next", 0, now + 2 * HOUR, false);
		fetch();

		Notification notification = waitForNotification(due);
		assertEquals("Spring sale", title(notification));
		assertEquals("About Spring sale", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(notification.getLargeIcon());
		ShadowAlarmManager.ScheduledAlarm alarm = waitForAlarm(later);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time(now + 2 * HOUR)).getTime(),
				alarm.triggerAtTime);
		assertNull(shown(later));

		// both are kept, the shown one as notified, and the raw reply is kept where it is compared
		waitUntil("the shown promotion kept as notified", () -> notified(due));
		JSONArray kept = new JSONArray(CloudUtils.getStatsPreferences(app, true).getString("new_promotions", "[]"));
		assertEquals(2, kept.length());
		assertFalse(notified(later));
		assertTrue(CloudUtils.getStatsPreferences(app, true).getString("new_promotions_raw", "").contains("Next week"));
	}

	/** Whether the promotion is kept, marked as notified. */
	private boolean notified(int id) {
		try {
			JSONArray kept = new JSONArray(CloudUtils.getStatsPreferences(app, true).getString("new_promotions", "[]"));
			for (int i = 0; i < kept.length(); i++) {
				if (kept.getJSONObject(i).getInt("id") == id) {
					return kept.getJSONObject(i).optBoolean("notified");
				}
			}
			return false;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void theAlarmOfALaterPromotionShowsItOnceDue() throws Exception {
		int id = promotion("Flash deal", "http://shop.example/flash", 0, System.currentTimeMillis() + 6000, false);
		fetch();
		ShadowAlarmManager.ScheduledAlarm alarm = waitForAlarm(id);
		assertNull(shown(id));

		Thread.sleep(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis()) + 50);
		shadowOf(alarms).fireAlarm(alarm);
		assertEquals("Flash deal", title(waitForNotification(id)));
	}

	@Test
	public void tappingThePromotionOpensItsAddressInTheBrowser() throws Exception {
		int id = promotion("Big sale", "http://shop.example/big", 0, System.currentTimeMillis() - 60000, false);
		fetch();
		Intent tap = shadowOf(waitForNotification(id).contentIntent).getSavedIntent();
		assertEquals(MxBrowserActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("local", tap.getStringExtra("handle_type"));

		final MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class, tap).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil("the promotion's page", () -> browser.getViewManager().getCurrentPage() != null
				&& "http://shop.example/big".equals(browser.getViewManager().getCurrentPage().getUrl()));
	}

	@Test
	public void anRssPromotionOpensTheReader() throws Exception {
		int id = promotion("Morning news", "http://news.example/today", 2, System.currentTimeMillis() - 60000, false);
		fetch();
		Intent tap = shadowOf(waitForNotification(id).contentIntent).getSavedIntent();
		assertEquals(RssNewsReaderActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("push", tap.getStringExtra("handle_type"));
		assertEquals("http://news.example/today", tap.getStringExtra("url"));
		assertEquals("Morning news", tap.getStringExtra("title"));
	}

	@Test
	public void dismissingThePromotionReportsIt() throws Exception {
		final int id = promotion("Last chance", "http://shop.example/last", 0, System.currentTimeMillis() - 60000, false);
		fetch();
		waitForNotification(id).deleteIntent.send();
		waitUntil("the dismissal report", () -> reported(",delete,", id));
	}

	/** Whether a push event of the promotion with this action was recorded. */
	private static boolean reported(String action, int id) {
		Cursor c = DatabaseManager.getInstance().getDatabase("mxcommon.db").query("statisticsue",
				new String[] { "eventcontent" }, "eventtype=7", null, null, null, null);
		try {
			while (c.moveToNext()) {
				String event = Uri.decode(c.getString(0));
				if (event.contains("," + id + action)) {
					return true;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}

	@Test
	public void outsideTheAllowedHoursNoneShows() throws Exception {
		int next = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
		PreferenceManager2.getInstance().putString("push_notify_hours", next + "-" + (next + 1));
		assertNothingShows();
	}

	@Test
	public void withPromotionNotificationsOffNoneShows() throws Exception {
		PreferenceManager2.getInstance().putBoolean("push_notify", false);
		assertNothingShows();
	}

	/** A due promotion is fetched and kept, but neither the fetch nor its alarm shows it. */
	private void assertNothingShows() throws Exception {
		int id = promotion("Quiet offer", "http://shop.example/quiet", 0, System.currentTimeMillis() - 60000, false);
		fetch();
		ShadowAlarmManager.ScheduledAlarm alarm = waitForAlarm(id);
		shadowOf(alarms).fireAlarm(alarm);
		QuickDialTesting.settle();
		Thread.sleep(300);
		QuickDialTesting.settle();
		assertNull(shown(id));
	}

	@Test
	public void aPromotionPushedOverThePushConnectionShowsTheSameWay() throws Exception {
		int id = promotion("Pushed deal", "http://shop.example/pushed", 0, System.currentTimeMillis() - 60000, false);
		JSONObject content = new JSONObject().put("id", id).put("title", "Pushed deal").put("source", "ad");
		JSONObject message = new JSONObject().put("mt", "adpromotion").put("ct", content.toString()).put("md", 0);
		JSONObject data = new JSONObject().put("msg_id", "msg-" + id).put("message", message.toString());
		PushWebSocketClient client = PushWebSocketClient.getInstance(app);
		client.context = app;
		client.onMessage(new JSONObject().put("protocol", "BroadcastMessage").put("data", data).toString());

		Notification notification = waitForNotification(id);
		assertEquals("Pushed deal", title(notification));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("msg-" + id, tap.getStringExtra("msgId"));
		assertEquals(Uri.parse("http://shop.example/pushed"), tap.getData());
	}
}
