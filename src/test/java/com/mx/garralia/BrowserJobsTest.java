package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mx.garralia.addons.MxExistsAddonsClientView;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.core.AppBroadcaster;
import com.mx.core.ViewManager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** What the browser window joins: the history of loaded pages, background tabs, scans, sent links, message bars, the session. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
	private MxBrowserActivity activity;

	/** Each test is a new start of the app on a device with an android id. */
	@Before
	public void setUp() throws Exception {
		SyncFixture.reset(DatabaseManager.class);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppEnvironment.getInstance().initialized = false;
	}

	private void start(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), MxBrowserActivity.class);
		activity = Robolectric.buildActivity(MxBrowserActivity.class, intent).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String currentUrl() {
		return activity.getViewManager().getCurrentPage().getUrl();
	}

	/** The current web tab's page ends loading, as its web view reports it. */
	private void finishLoading() {
		WebView web = ((MxWebClientView) activity.getViewManager().getCurrentPage()).getWebView();
		shadowOf(web).pushEntryToHistory(currentUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, currentUrl());
		idle();
	}

	/** The history's status of the address: 1 while a tab shows it, -1 with no row. */
	private static int historyStatus(String url) {
		Cursor c = DatabaseManager.getInstance().getDatabase().query("history", new String[] { "status" }, "url = ?",
				new String[] { url }, null, null, null);
		int status = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return status;
	}

	@Test
	public void aLoadedPageIsInTheHistoryMarkedOpenUntilItsTabCloses() {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://host/visited")));
		finishLoading();
		assertEquals(1, historyStatus("http://host/visited"));

		activity.openUrl("http://host/second", true);
		activity.onRemoveTab(0);
		assertEquals(0, historyStatus("http://host/visited"));
	}

	@Test
	public void aPageOpenedInTheBackgroundGetsATabBehindTheCurrentOne() {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://host/front")));
		AppBroadcaster.getInstance().send(new Intent("com.mx.garralia.OPEN_BG_IN_NEW").putExtra("url", "http://host/behind")
				.putExtra("appid", "com.mx.garralia.local"));
		idle();
		ViewManager<BrowserPage> manager = activity.getViewManager();
		assertEquals(2, manager.getCount());
		assertEquals("http://host/front", currentUrl());
		assertEquals("http://host/behind", ((BrowserPage) manager.getTab(1).getPage()).getUrl());
	}

	@Test
	public void aScannedCodeOpensItsAddress() {
		start(new Intent(Intent.ACTION_MAIN));
		ArrayList<View> found = new ArrayList<View>();
		activity.getMainFrame().findViewsWithText(found, activity.getString(R.string.addr_qr_scan),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MxQRcodeCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra(MxQRcodeCaptureActivity.EXTRA_RESULT, "http://host/scanned"));
		assertEquals("http://host/scanned", currentUrl());
	}

	@Test
	public void aLinkSentFromAnotherDeviceOpensFromItsNotification() throws Exception {
		start(new Intent(Intent.ACTION_MAIN));
		JSONObject message = new JSONObject().put("path", "/dsnd/1").put("action", "open").put("type", "url")
				.put("from_device", "tablet").put("pending", 0).put("url", "http://host/sent");
		String dsnd = new JSONObject().put("user_id", "u42").put("message", message.toString()).toString();
		activity.onNewIntent(new Intent("com.mx.garralia.cloud.dsnd").putExtra("dsnd", dsnd));
		assertEquals(2, activity.getViewManager().getCount());
		assertEquals("http://host/sent", currentUrl());
	}

	@Test
	public void aMessageBarShowsInTheWindowAndAnInstalledAddonOpensTheInstalledPage() {
		start(new Intent(Intent.ACTION_MAIN));
		AppBroadcaster.getInstance().send(new Intent("com.mx.garralia.MX_MESSAGE_BAR").putExtra("message", "A new version")
				.putExtra("cmdtext", "Update").putExtra("pending_action", "com.mx.garralia.NOTHING"));
		idle();
		assertEquals("A new version",
				((TextView) activity.getMainFrame().findViewById(R.id.message_box_content)).getText().toString());

		assertTrue(activity.handleDefaultCommand(32836, null));
		assertTrue(activity.getViewManager().getCurrentPage() instanceof MxExistsAddonsClientView);
	}

	@Test
	public void closingTheBrowserHandsTheSessionToTheService() {
		ActivityController<MxBrowserActivity> controller = Robolectric.buildActivity(MxBrowserActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		idle();
		controller.get().finish();
		controller.pause().stop().destroy();
		Intent session = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.mx.garralia.tracker.session", session.getAction());
		assertTrue(session.getStringExtra("session_data").contains("close"));
	}
}
