package com.mx.garralia.cloud;

import static com.mx.garralia.SyncFixture.address;
import static com.mx.garralia.SyncFixture.logIn;
import static com.mx.garralia.SyncFixture.reset;
import static com.mx.garralia.SyncFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.core.AppBroadcaster;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.cloud.push.PushServer;
import com.mx.garralia.cloud.push.PushWebSocketClient;
import com.mx.garralia.download.DownloadContract;
import com.mx.util.Reflect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cloud jobs of a logged-in user against the push, device and transfer stand-ins (and the
 * sign-in one): the push connection, the device list, sending to another device (and receiving
 * from it), the resend dialog, images and files, phone numbers, user messages and the messages
 * kept for an offline device. The user's other devices are played here: a WebSocket client bound
 * like the app binds, and requests to the device and transfer servers. Each test logs in its own
 * user, so what the servers keep does not mix. The hosts resolve through -Djdk.net.hosts.file.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudTest {
	private static final String DEVICE_HOST = "device-u.cloudsync.example";
	private static final String TRANSFER_HOST = "transfile-s.cloud.example";
	private static final String USND = "com.mx.garralia.cloud.usnd";

	private static PushServer push;
	private static DeviceServer devices;
	private static TransferServer transfer;

	private Application app;
	private String userId;
	private final List<OtherDevice> others = new ArrayList<OtherDevice>();

	/** One of the user's other devices on the push connection: keeps the SyncMessages it gets. */
	static final class OtherDevice extends WebSocketClient {
		final String id;
		final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
		volatile boolean bound;

		OtherDevice(String id) {
			super(URI.create("ws://push.example"), new Draft_6455());
			this.id = id;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String text) {
			try {
				JSONObject frame = new JSONObject(text);
				JSONObject data = frame.getJSONObject("data");
				if ("ResultNotify".equals(frame.getString("protocol")) && "ClientBinding".equals(data.getString("type"))) {
					bound = "0".equals(data.getString("code"));
				} else if ("SyncMessage".equals(frame.getString("protocol"))) {
					received.add(data);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}

		/** The first message it got for app, or null. */
		JSONObject first(String app) {
			for (JSONObject data : received) {
				if (app.equals(data.optString("app_id"))) {
					return data;
				}
			}
			return null;
		}
	}

	@BeforeClass
	public static void startServers() throws Exception {
		SSLContext ssl = SyncFixture.startSignIn(DEVICE_HOST, TRANSFER_HOST);
		push = new PushServer(address("push.example"), 80);
		push.start();
		devices = new DeviceServer(address(DEVICE_HOST), 443, ssl, push);
		devices.start();
		transfer = new TransferServer(address(TRANSFER_HOST), 443, ssl);
		transfer.start();
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				new Socket(address("push.example"), 80).close();
				break;
			} catch (Exception e) {
				assertTrue("push server not listening", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		}
	}

	@AfterClass
	public static void stopServers() throws Exception {
		push.stop(1000);
		devices.stop();
		transfer.stop();
		SyncFixture.stopSignIn();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resetSingletons();
		SyncFixture.initApp(app);
		AppEnvironment.downloadCacheDir = Files.createTempDirectory("cloud").toString() + "/";
	}

	@After
	public void closeOthers() {
		for (OtherDevice other : others) {
			other.close();
		}
	}

	/** Singletons that keep the context or state of the test before. */
	private static void resetSingletons() throws Exception {
		Field field = PushWebSocketClient.class.getDeclaredField("instance");
		field.setAccessible(true);
		PushWebSocketClient old = (PushWebSocketClient) field.get(null);
		if (old != null) {
			for (String thread : new String[] { "heartThread", "workerThread" }) {
				Field f = PushWebSocketClient.class.getDeclaredField(thread);
				f.setAccessible(true);
				((android.os.HandlerThread) f.get(old)).quit();
			}
			old.setSyncListener(null);
			old.close();
			field.set(null, null);
		}
		reset(DeviceManager.class);
		reset(CloudManager.class);
		reset(SyncMessageHelper.class);
		reset(AppBroadcaster.class);
	}

	/** Starts the cloud as the browser does and waits until the push connection is bound. */
	private PushWebSocketClient startCloud() throws Exception {
		CloudManager.getInstance().init(app);
		PushWebSocketClient client = PushWebSocketClient.getInstance(app);
		waitUntil("the push binding", client::isBound);
		return client;
	}

	/** Binds another device of the user on the device server (as that device does at its start). */
	private static void bindDevice(String userId, String id, String type, String name) throws Exception {
		JSONObject body = new JSONObject().put("app", "mxa").put("device_id", id).put("device_type", type)
				.put("device_name", name).put("key", "k").put("client_version", "4.0").put("language", "en")
				.put("os_version", "10").put("device_ip", "").put("device_resolution", "1920*1080")
				.put("device_port", "-1");
		assertEquals(id, new JSONObject(post("https://" + DEVICE_HOST + "/device/bind/" + userId, body.toString()))
				.getString("device_id"));
	}

	/** Another device of the user, online (bound on the push server too). */
	private OtherDevice online(String id, String type, String name) throws Exception {
		bindDevice(userId, id, type, name);
		final OtherDevice other = new OtherDevice(id);
		others.add(other);
		assertTrue(other.connectBlocking());
		JSONObject client = new JSONObject().put("user_id", userId).put("auth_token", "t");
		JSONObject data = new JSONObject().put("device_id", id).put("client_list", new JSONArray().put(client));
		other.send(new JSONObject().put("protocol", "ClientBinding").put("version", 3).put("data", data).toString());
		waitUntil("the other device's binding", () -> other.bound);
		return other;
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
	}

	private static byte[] get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private MxCloudSendActivity sendScreen(String type, String content) {
		Intent intent = new Intent(app, MxCloudSendActivity.class).putExtra("cloud.data_type", type)
				.putExtra("cloud.data_content", content).putExtra("current_url", "http://news.example/");
		return Robolectric.buildActivity(MxCloudSendActivity.class, intent).setup().get();
	}

	/** Taps the device's row on the send screen. */
	private static void tapDevice(MxCloudSendActivity screen, String deviceId) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.cloud_send_devices);
		waitUntil("the device on the list", () -> position(list, deviceId) >= 0);
		int position = position(list, deviceId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static int position(ListView list, String deviceId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DeviceInfo) list.getAdapter().getItem(i)).deviceId.equals(deviceId)) {
				return i;
			}
		}
		return -1;
	}

	private Notification waitForNotification(String action) throws InterruptedException {
		waitUntil("the " + action + " notification", () -> notification(action) != null);
		return notification(action);
	}

	/** The notification shown for the action, or null. */
	private Notification notification(String action) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if (action.equals(shadowOf(n.contentIntent).getSavedIntent().getAction())) {
				return n;
			}
		}
		return null;
	}

	private static JSONObject messageOf(JSONObject data) throws Exception {
		return new JSONObject(data.getString("message"));
	}

	@Test
	public void thePushConnectionBindsAndHeartbeats() throws Exception {
		userId = logIn(1);
		PushWebSocketClient client = startCloud();
		String device = CloudUtils.getDeviceId();
		assertTrue(push.isOnline(userId, device));
		assertEquals(0, push.heartbeats(device));
		// the client marks itself bound just before it schedules the heartbeat
		Handler heart = (Handler) Reflect.getFieldValue(PushWebSocketClient.class, client, "heartHandler");
		waitUntil("the heartbeat to be scheduled", () -> heart.hasMessages(0));

		// the first heartbeat goes two minutes after the binding
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertEquals(0, push.heartbeats(device));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil("a heartbeat", () -> push.heartbeats(device) == 1);
		assertTrue(client.isBound());
	}

	@Test
	public void aBroadcastOfAKindTheAppDoesNotHandleIsAnsweredAsDealtWith() throws Exception {
		userId = logIn(1);
		startCloud();
		String id = push.broadcastMessage(new JSONObject().put("mt", "notice").put("ct", "{}").put("md", 0).toString());
		waitUntil("the answer", () -> !push.notices().isEmpty());
		JSONObject notice = new JSONObject(push.notices().get(0));
		assertEquals("BroadcastMessage", notice.getString("sprotocol"));
		assertEquals(id, notice.getString("smsg_id"));
		assertEquals(1, notice.getInt("dealFlag"));
	}

	@Test
	public void afterTheServerDropsItThePushConnectionComesBack() throws Exception {
		userId = logIn(2);
		PushWebSocketClient client = startCloud();
		String device = CloudUtils.getDeviceId();
		push.drop(device);
		// the server hears of the close on its own thread
		waitUntil("the drop", () -> !client.isBound() && !push.isOnline(userId, device));
		// and it marks itself unbound just before it schedules the reconnection
		Handler worker = (Handler) Reflect.getFieldValue(PushWebSocketClient.class, client, "workerHandler");
		waitUntil("the reconnection to be scheduled", () -> worker.hasMessages(2));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitUntil("the new binding", client::isBound);
		assertTrue(push.isOnline(userId, device));
	}

	@Test
	public void theDeviceListShowsTheOtherDevicesOnlineFirstAndADmgtMessageRefreshesIt() throws Exception {
		userId = logIn(3);
		bindDevice(userId, "pad-3", "pad/android", "Kitchen pad");
		online("pc-3", "pc/windows", "Office PC");
		// online too, and logged in once more: it comes first
		bindDevice(userId, "tv-3", "pc/windows", "Den PC");
		online("tv-3", "pc/windows", "Den PC");
		startCloud();
		MxCloudSendActivity screen = sendScreen("link", "http://news.example/story");
		ListView list = (ListView) screen.findViewById(R.id.cloud_send_devices);
		waitUntil("the three devices", () -> list.getAdapter().getCount() == 3);
		assertEquals("tv-3", ((DeviceInfo) list.getAdapter().getItem(0)).deviceId);
		DeviceInfo first = (DeviceInfo) list.getAdapter().getItem(1);
		assertEquals("pc-3", first.deviceId);
		assertTrue(first.online);
		assertEquals(R.drawable.ic_tab_computer_online, first.iconResId);
		assertEquals("Office PC", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		DeviceInfo second = (DeviceInfo) list.getAdapter().getItem(2);
		assertFalse(second.online);
		assertEquals(R.drawable.ic_tab_pad_offline, second.iconResId);

		// a new device binds: the server's dmgt message makes the list read again
		bindDevice(userId, "mac-3", "pc/mac", "Laptop");
		waitUntil("the new device", () -> list.getAdapter().getCount() == 4);
		assertEquals("tv-3", ((DeviceInfo) list.getAdapter().getItem(0)).deviceId);
	}

	@Test
	public void aPageLinkGoesToTheOtherDeviceAndALinkFromItOpensFromTheNotification() throws Exception {
		userId = logIn(4);
		OtherDevice pc = online("pc-4", "pc/windows", "Office PC");
		startCloud();
		tapDevice(sendScreen("link", "http://news.example/story"), "pc-4");
		waitUntil("the relayed message", () -> pc.first("dsnd") != null);
		DsndMessage sent = new DsndMessage(pc.first("dsnd").toString());
		assertEquals("link", sent.type);
		assertEquals("http://news.example/story", sent.url);
		assertEquals(CloudUtils.getDeviceId(), sent.fromDevice);

		JSONObject message = new JSONObject().put("path", "link/1").put("action", "send").put("type", "link")
				.put("from_device", "pc-4").put("pending", 0).put("url", "http://other.example/page");
		JSONObject data = new JSONObject().put("app_id", "dsnd").put("user_id", userId)
				.put("device_id", CloudUtils.getDeviceId()).put("message", message.toString());
		pc.send(new JSONObject().put("protocol", "SyncMessage").put("version", 3).put("data", data).toString());
		Notification notification = waitForNotification("com.mx.garralia.cloud.dsnd");
		assertEquals("New message from your cloud", ShadowToast.getTextOfLatestToast());
		assertEquals("1 links from Office PC", shadowOf(notification).getContentText().toString());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MxBrowserActivity.class.getName(), tap.getComponent().getClassName());
		List<String> urls = CloudManager.takeMessageUrls(app, tap);
		assertEquals(1, urls.size());
		assertEquals("http://other.example/page", urls.get(0));
		assertTrue(CloudManager.takeMessageUrls(app, tap).isEmpty());
	}

	@Test
	public void aFailedSendShowsTheResendDialogAndRetrySendsIt() throws Exception {
		userId = logIn(5);
		OtherDevice pc = online("pc-5", "pc/windows", "Office PC");
		PushWebSocketClient client = startCloud();
		MxCloudSendActivity screen = sendScreen("text", "hello there");
		waitUntil("the device on the list", () -> ((ListView) screen.findViewById(R.id.cloud_send_devices))
				.getAdapter().getCount() == 1);
		push.drop(CloudUtils.getDeviceId());
		waitUntil("the drop", () -> !client.isBound());

		tapDevice(screen, "pc-5");
		waitUntil("the resend dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Not sent", ((TextView) dialog.findViewById(R.id.cloud_prompt_title)).getText().toString());
		assertEquals(null, pc.first("dsnd"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitUntil("the new binding", client::isBound);
		assertTrue(dialog.findViewById(R.id.cloud_prompt_ok).performClick());
		assertFalse(dialog.isShowing());
		waitUntil("the relayed message", () -> pc.first("dsnd") != null);
		DsndMessage sent = new DsndMessage(pc.first("dsnd").toString());
		assertEquals("text", sent.type);
		assertEquals("hello there", new String(get(sent.url), StandardCharsets.UTF_8));
	}

	@Test
	public void anImageAndAFileGoToTheOtherDevice() throws Exception {
		userId = logIn(6);
		OtherDevice pc = online("pc-6", "pc/windows", "Office PC");
		startCloud();
		byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==",
				Base64.DEFAULT);
		tapDevice(sendScreen("image", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)), "pc-6");
		waitUntil("the image message", () -> pc.first("dsnd") != null);
		DsndMessage image = new DsndMessage(pc.first("dsnd").toString());
		assertEquals("image", image.type);
		assertTrue(image.screenName.endsWith(".png"));
		assertTrue(java.util.Arrays.equals(png, get(image.url)));

		// a picture file whose address escapes the space in its name
		pc.received.clear();
		File photo = new File(AppEnvironment.downloadCacheDir, "my photo.png");
		Files.write(photo.toPath(), png);
		tapDevice(sendScreen("image", "file://" + photo.getPath().replace(" ", "%20")), "pc-6");
		waitUntil("the picture message", () -> pc.first("dsnd") != null);
		assertTrue(java.util.Arrays.equals(png, get(new DsndMessage(pc.first("dsnd").toString()).url)));

		pc.received.clear();
		File file = new File(AppEnvironment.downloadCacheDir, "notes.txt");
		Files.write(file.toPath(), "shopping list".getBytes(StandardCharsets.UTF_8));
		ContentValues row = new ContentValues();
		row.put("_data", file.getPath());
		row.put("title", "notes.txt");
		row.put("status", 200);
		row.put("type", "normal");
		Uri uri = app.getContentResolver().insert(DownloadContract.CONTENT_URI, row);
		tapDevice(sendScreen("file", uri.toString()), "pc-6");
		waitUntil("the file message", () -> pc.first("dsnd") != null);
		DsndMessage sentFile = new DsndMessage(pc.first("dsnd").toString());
		assertEquals("file", sentFile.type);
		assertEquals("notes.txt", sentFile.screenName);
		assertEquals("shopping list", new String(get(sentFile.url), StandardCharsets.UTF_8));
		Cursor c = app.getContentResolver().query(uri, new String[] { "type" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("local_send", c.getString(0));
		c.close();
	}

	private static void addNumber(MxCloudSendActivity screen, String number) {
		((EditText) screen.findViewById(R.id.cloud_send_number)).setText(number);
		assertTrue(screen.findViewById(R.id.cloud_send_add).performClick());
	}

	private static JSONArray mailbox(String number) throws Exception {
		return new JSONArray(new String(get("https://" + TRANSFER_HOST + "/transfile/user?number=" + Uri.encode(number)),
				StandardCharsets.UTF_8));
	}

	@Test
	public void aTextGoesToTwoPhoneNumbersAndADuplicateIsRefused() throws Exception {
		userId = logIn(7);
		MxCloudSendActivity screen = sendScreen("text", "see you at 8");
		ListView targets = (ListView) screen.findViewById(R.id.cloud_send_targets);
		addNumber(screen, "+1 (555) 010-0100");
		addNumber(screen, "555 0101");
		assertEquals(2, targets.getAdapter().getCount());
		addNumber(screen, "555-0101");
		assertEquals("This number is already on the list.", ShadowToast.getTextOfLatestToast());
		addNumber(screen, "call me");
		assertEquals("This is not a phone number.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, targets.getAdapter().getCount());
		assertEquals("+15550100100", ((TextView) targets.getAdapter().getView(0, null, targets)
				.findViewById(R.id.cloud_contact_name)).getText().toString());

		assertTrue(screen.findViewById(R.id.cloud_send_to_numbers).performClick());
		waitUntil("the sending", screen::isFinishing);
		assertEquals("Sent.", ShadowToast.getTextOfLatestToast());
		for (String number : new String[] { "+15550100100", "5550101" }) {
			JSONArray box = mailbox(number);
			assertEquals(1, box.length());
			assertEquals("text", box.getJSONObject(0).getString("type"));
			assertEquals("sync7", box.getJSONObject(0).getString("nickname"));
			assertEquals("see you at 8", new String(get(box.getJSONObject(0).getString("link")), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void atMostFiveNumbersAndARemovedOneMakesRoom() throws Exception {
		userId = logIn(7);
		MxCloudSendActivity screen = sendScreen("link", "http://news.example/story");
		ListView targets = (ListView) screen.findViewById(R.id.cloud_send_targets);
		for (int i = 0; i < 6; i++) {
			addNumber(screen, "55502" + i + "0");
		}
		assertEquals(5, targets.getAdapter().getCount());
		assertEquals("You can send to at most 5 numbers.", ShadowToast.getTextOfLatestToast());
		assertTrue(targets.getAdapter().getView(0, null, targets).findViewById(R.id.cloud_contact_del).performClick());
		assertEquals(4, targets.getAdapter().getCount());
		addNumber(screen, "5550250");
		assertEquals(5, targets.getAdapter().getCount());
	}

	@Test
	public void aUserMessageShowsItsNotification() throws Exception {
		userId = logIn(8);
		startCloud();
		JSONObject message = new JSONObject().put("action", "send").put("nickname", "bob").put("type", "link")
				.put("link", "http://share.example/s/1?l=").put("message", "look at this");
		assertEquals(1, push.sendSync(userId, "usnd", null, null, message.toString()));
		Notification notification = waitForNotification(USND);
		assertEquals("From bob:  1 links", shadowOf(notification).getContentText().toString());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MxBrowserActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(CloudUtils.getUsndKey("bob"), tap.getStringExtra("usnd"));
		List<String> urls = CloudManager.takeMessageUrls(app, tap);
		assertEquals(1, urls.size());
		assertEquals("http://share.example/s/1?l=maxen", urls.get(0));

		// a text, a link and a text again from the same sender are several messages
		push.sendSync(userId, "usnd", null, null, message.put("type", "text").toString());
		push.sendSync(userId, "usnd", null, null, message.put("type", "link").toString());
		String several = "From bob:  Several messages";
		waitUntil("the second's notification", () -> notification(USND) != null
				&& several.equals(shadowOf(notification(USND)).getContentText().toString()));
		Notification second = notification(USND);
		push.sendSync(userId, "usnd", null, null, message.put("type", "text").toString());
		waitUntil("the third's notification", () -> notification(USND) != second);
		assertEquals(several, shadowOf(notification(USND)).getContentText().toString());
	}

	@Test
	public void whatWasLeftForThisDeviceArrivesAtStartAndAnOfflineDeviceGetsItsLater() throws Exception {
		userId = logIn(9);
		JSONObject left = new JSONObject().put("path", "link/9").put("action", "send").put("type", "link")
				.put("from_device", "pc-9").put("pending", 0).put("url", "http://left.example/for-you");
		String body = "action=put&user=" + userId + "&authapp=mxa&authkey=k&device=pc-9&to="
				+ Uri.encode(CloudUtils.getDeviceId()) + "&message=" + Uri.encode(left.toString());
		assertEquals(0, new JSONObject(post("https://" + TRANSFER_HOST + "/transfile/device", body)).getInt("result"));
		bindDevice(userId, "pad-9", "pad/android", "Kitchen pad");

		startCloud();
		Notification notification = waitForNotification("com.mx.garralia.cloud.dsnd");
		List<String> urls = CloudManager.takeMessageUrls(app, shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals(1, urls.size());
		assertEquals("http://left.example/for-you", urls.get(0));

		// the pad is offline: the link waits on the transfer server until the pad asks
		tapDevice(sendScreen("link", "http://news.example/story"), "pad-9");
		final String fetch = "action=get&user=" + userId + "&authapp=mxa&authkey=k&device=pad-9";
		final JSONArray[] messages = new JSONArray[1];
		waitUntil("the message kept for the pad", () -> {
			try {
				messages[0] = new JSONObject(post("https://" + TRANSFER_HOST + "/transfile/device", fetch))
						.getJSONArray("messages");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return messages[0].length() > 0;
		});
		DsndMessage kept = new DsndMessage(messages[0].getJSONObject(0).toString());
		assertEquals("http://news.example/story", kept.url);
		assertEquals(CloudUtils.getDeviceId(), kept.fromDevice);
		assertEquals(0, new JSONObject(post("https://" + TRANSFER_HOST + "/transfile/device", fetch))
				.getJSONArray("messages").length());
	}
}
