package com.mx.garralia.tabsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.SyncFixture.HostActivity;
import com.mx.garralia.account.AccountActivity;
import com.mx.melberio.AccountManager;
import com.mx.util.AesCipher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The mx://tab view: the tabs of the user's other devices from the tab list stand-in. The other
 * devices are played here: they send their lists as a device does (pre_up, up_blk, end_up).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TabListSyncTest {
	private static final String HOST = "addons.sync.com.vendor.example";
	private static TabSyncServer server;

	private HostActivity host;
	private MxSyncTabClientView view;

	@BeforeClass
	public static void startServers() throws Exception {
		SyncFixture.startSignIn();
		server = new TabSyncServer(SyncFixture.address(HOST), 80);
		server.start();
	}

	@AfterClass
	public static void stopServers() {
		server.stop();
		SyncFixture.stopSignIn();
	}

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		SyncFixture.initApp(app);
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
		view = new MxSyncTabClientView(host, host);
		host.getViewManager().addTab(view, true);
	}

	/** Another device of the logged-in user sends its tabs (title, address, title, address ...). */
	private static void sendTabs(String device, String... tabs) throws Exception {
		JSONArray values = new JSONArray();
		for (int i = 0; i < tabs.length; i += 2) {
			values.put(new JSONArray().put(URLEncoder.encode(tabs[i], "UTF-8")).put(URLEncoder.encode(tabs[i + 1], "UTF-8")));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("sync_tab.json"));
		zip.write(AesCipher.encrypt(new JSONObject().put("values", values).toString(), "YOUR_ENCRYPTION_KEY"));
		zip.close();
		byte[] file = bytes.toByteArray();

		String base = "http://" + HOST + "/v3/YOUR_APP_ID/" + AccountManager.getCurrentUserId() + "/QURET05fREFUQQ/";
		JSONObject request = new JSONObject().put("app", "mxa").put("device", device)
				.put("hash_key", AccountManager.getHashKey()).put("file_size", file.length);
		String session = new JSONObject(post(base + "pre_up", request.toString().getBytes())).getString("session_id");
		post(base + "up_blk/" + session + "?begin=0&end=" + (file.length - 1), file);
		post(base + "end_up/" + session, new byte[0]);
	}

	private static String post(String url, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		assertEquals(url, 200, c.getResponseCode());
		InputStream in = c.getInputStream();
		String text = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return text;
	}

	/** Opens mx://tab (or reloads it) and waits for the result it tells. */
	private String load(boolean reload) throws Exception {
		final int before = ShadowToast.shownToastCount();
		if (reload) {
			view.reload();
		} else {
			view.loadUrl("mx://tab");
		}
		SyncFixture.waitUntil("the tab list", () -> ShadowToast.shownToastCount() > before);
		SyncFixture.waitUntil("the list shown", () -> view.mLoadingProgress == 100);
		return ShadowToast.getTextOfLatestToast();
	}

	private ListView list() {
		return (ListView) view.findViewById(R.id.ListView_tab);
	}

	/** The rows under the header: "title url". */
	private String rows() {
		ListAdapter adapter = list().getAdapter();
		String[] rows = new String[adapter.getCount() - 1];
		for (int i = 1; i < adapter.getCount(); i++) {
			TabItemView row = (TabItemView) adapter.getView(i, null, list());
			rows[i - 1] = row.titleView.getText() + " " + row.urlView.getText();
		}
		return Arrays.toString(rows);
	}

	@Test
	public void theTabsOfTheOtherDevicesAreListedAndOpen() throws Exception {
		SyncFixture.logIn(4);
		sendTabs("pc-at-work", "Weather & more", "http://weather.example/?q=a&b=c", "新闻", "http://news.example/");
		sendTabs(AccountManager.getCurrentUser().deviceId, "Mine", "http://mine.example/");

		assertEquals("Tabs from other devices received", load(false));
		assertEquals("[Weather & more http://weather.example/?q=a&b=c, 新闻 http://news.example/]", rows());
		assertEquals("Tabs on my other devices", ((TabItemView) list().getAdapter().getView(0, null, list())).titleView
				.getText().toString());

		View row = list().getAdapter().getView(2, null, list());
		list().performItemClick(row, 2, 2);
		assertEquals(Arrays.asList("http://news.example/ in a new tab"), host.opened);

		// the other device's tabs change; a reload shows the new list
		sendTabs("pc-at-work", "Maps", "http://maps.example/");
		assertEquals("Tabs from other devices received", load(true));
		assertEquals("[Maps http://maps.example/]", rows());
	}

	@Test
	public void withNoOtherDeviceThereIsNoRecord() throws Exception {
		SyncFixture.logIn(5);
		sendTabs(AccountManager.getCurrentUser().deviceId, "Mine", "http://mine.example/");

		assertEquals("No tabs from other devices", load(false));
		assertEquals("[]", rows());
		TextView hint = (TextView) view.findViewById(R.id.TextView_tab_hint);
		assertEquals(hint, list().getEmptyView());
		assertEquals("No tabs from other devices", hint.getText().toString());
	}

	@Test
	public void anAnonymousUserIsSentToLogIn() throws Exception {
		AccountManager.getInstance().logout();
		view.loadUrl("mx://tab");

		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(AccountActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("mx://tab", started.intent.getStringExtra("callback"));
		assertEquals(19, started.requestCode);
		assertTrue(view.tabs.isEmpty());
	}
}
