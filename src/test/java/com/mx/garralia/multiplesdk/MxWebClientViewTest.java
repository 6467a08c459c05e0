package com.mx.garralia.multiplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.core.AppBroadcaster;
import com.mx.core.MxPopupMenu;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.R;
import com.mx.garralia.SpecialUaManager;
import com.mx.garralia.SyncFixture.HostActivity;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.readmode.JsObjReadDetect;
import com.mx.garralia.readmode.ReadModeActivity;
import com.mx.jsobject.JsInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The web tab in a plain host activity: loading, page events, long-press menus, dialogs, paging and read mode. */
@RunWith(RobolectricTestRunner.class)
public class MxWebClientViewTest {
	private HostActivity host;
	private MxWebClientView view;
	private WebView webView;
	private DownloadRows downloads;

	@Before
	public void setUp() {
		((MxBrowser) RuntimeEnvironment.getApplication()).init();
		downloads = Robolectric.setupContentProvider(DownloadRows.class, DownloadRows.AUTHORITY);
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
		view = host.openTab(new MxWebClientView(host, host));
		webView = view.getWebView();
	}

	@After
	public void tearDown() {
		AppBroadcaster.getInstance().unregister(view);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastLoaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Loads the address as the web view would report it: started, in the history, finished. */
	private void loadPage(String url) {
		view.loadUrl(url);
		shadowOf(webView).pushEntryToHistory(url);
		view.mWebViewClient.onPageStarted(webView, url, null);
		view.mWebViewClient.onPageFinished(webView, url);
	}

	private Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void press(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
	}

	/** The menu the web tab fills for a long press on what the hit test finds. */
	private MxPopupMenu menuFor(int hitType, String extra) {
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(hitType, extra));
		MxPopupMenu menu = new MxPopupMenu(view, view, 400);
		view.onCreateMxContextMenu(menu, webView, view.getContextMenuInfo());
		return menu;
	}

	private void click(int hitType, String extra, int item) {
		MxPopupMenu menu = menuFor(hitType, extra);
		view.onMxMenuItemClick(menu.findItem(item), view.getContextMenuInfo());
	}

	/** The rows added to the download list. */
	private List<ContentValues> downloads() {
		return downloads.rows;
	}

	private void touch() {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 30, 0));
	}

	private RecordingWebView useRecordingWebView() {
		RecordingWebView recorder = new RecordingWebView(host);
		view.removeView(webView);
		view.mWv = recorder;
		view.addView(recorder);
		webView = recorder;
		return recorder;
	}

	@Test
	public void opensTypedAddressThroughGateAndSiteUserAgent() throws Exception {
		File list = File.createTempFile("special_ua_websites", ".txt");
		Files.write(list.toPath(), "ua.example Special-Agent/1.0\n".getBytes("UTF-8"));
		PreferenceManager2.getInstance().putString("res.special_ua_websites", list.getPath());
		SpecialUaManager.getInstance().reload();
		String defaultAgent = webView.getSettings().getUserAgentString();

		view.loadUrl("www.ua.example/page.html");
		assertEquals("http://www.ua.example/page.html", lastLoaded());
		assertEquals("Special-Agent/1.0", webView.getSettings().getUserAgentString());

		view.loadUrl("http://wap.sina.com/news");
		assertEquals("http://3g.sina.com.cn", lastLoaded());
		assertEquals(defaultAgent, webView.getSettings().getUserAgentString());
	}

	@Test
	public void pageEventsReachTheHost() {
		String url = "http://www.example.com/";
		view.loadUrl(url);
		view.mWebViewClient.onPageStarted(webView, url, null);
		view.mChromeClient.onProgressChanged(webView, 60);
		view.mChromeClient.onReceivedTitle(webView, "Example");
		view.mWebViewClient.onPageFinished(webView, url);
		assertEquals("started " + url, host.events.get(0));
		assertEquals("progress 60", host.events.get(1));
		assertTrue(host.events.get(2).startsWith("history "));
		assertEquals("finished " + url, host.events.get(3));
		assertEquals(100, view.mLoadingProgress);
		// read mode is on by default: the finished page gets the read-mode detector
		assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("readdetect"));
	}

	@Test
	public void backForwardReloadAndStopActOnTheWebView() {
		loadPage("http://a.example/");
		loadPage("http://b.example/");
		assertTrue(view.canGoBack());
		view.goBack();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals("http://a.example/", webView.getUrl());
		assertTrue(view.canForward());
		view.goForward();
		assertEquals(1, shadowOf(webView).getGoForwardInvocations());
		view.reload();
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		RecordingWebView recorder = useRecordingWebView();
		view.stopLoading();
		assertEquals("[stop]", recorder.calls.toString());
	}

	@Test
	public void longPressMenusFitWhatWasPressed() {
		MxPopupMenu link = menuFor(HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/");
		assertNotNull(link.findItem(R.id.open_link_in_new_tab));
		assertNotNull(link.findItem(R.id.copy_link));
		assertNotNull(link.findItem(R.id.save_link));
		assertNull(link.findItem(R.id.view_image));

		MxPopupMenu image = menuFor(HitTestResult.IMAGE_TYPE, "http://img.example/a.png");
		assertNotNull(image.findItem(R.id.view_image));
		assertNotNull(image.findItem(R.id.save_image));
		assertNotNull(image.findItem(R.id.share_image));
		assertNull(image.findItem(R.id.open_link_in_new_tab));

		MxPopupMenu imageLink = menuFor(HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://img.example/a.png");
		assertNotNull(imageLink.findItem(R.id.open_link_in_new_tab));
		assertNotNull(imageLink.findItem(R.id.view_image));
		assertNotNull(imageLink.findItem(R.id.send_link_to_device));

		MxPopupMenu blank = menuFor(HitTestResult.UNKNOWN_TYPE, null);
		assertNotNull(blank.findItem(R.id.share_page));
		assertNotNull(blank.findItem(R.id.find_in_page));
		assertNotNull(blank.findItem(R.id.save_page));
		assertNotNull(blank.findItem(R.id.page_info));
		assertNotNull(blank.findItem(R.id.search_selected_text));
		assertNull(blank.findItem(R.id.view_image));
		for (MxPopupMenu menu : new MxPopupMenu[] { link, image, imageLink, blank }) {
			assertNotNull(menu.findItem(R.id.context_menu_close));
		}

		// an edit field keeps the system's own text menu
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.EDIT_TEXT_TYPE, null));
		assertFalse(view.onCreateMxContextMenu(new MxPopupMenu(view, view, 400), webView, view.getContextMenuInfo()));
	}

	@Test
	public void longPressOnLinkShowsTheMenu() {
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.SRC_ANCHOR_TYPE,
				"http://link.example/"));
		assertTrue(view.onLongClick(webView));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void linkItemsWorkOnTheAddressTheTapLeadsTo() {
		loadPage("http://page.example/");
		touch();
		click(HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/", R.id.open_link_in_new_tab);
		// the replayed tap goes to the link; the stand-in client hands its address over
		webView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://link.example/");
		idle();
		assertEquals("[http://link.example/ in a new tab]", host.opened.toString());
		assertEquals(view.mWebViewClient, webView.getWebViewClient());

		click(HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/copy", R.id.copy_link);
		webView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://link.example/copy");
		idle();
		ClipData clip = ((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		assertEquals("http://link.example/copy", clip.getItemAt(0).getText().toString());

		click(HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/file.zip", R.id.save_link);
		webView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://link.example/file.zip");
		idle();
		assertEquals("http://link.example/file.zip", downloads().get(0).getAsString("uri"));
	}

	@Test
	public void imageItemsViewSaveAndShare() {
		loadPage("http://page.example/gallery");
		String image = "http://img.example/cat.png";
		click(HitTestResult.IMAGE_TYPE, image, R.id.view_image);
		assertEquals("[" + image + "]", host.opened.toString());

		click(HitTestResult.IMAGE_TYPE, image, R.id.save_image);
		Dialog dialog = latestDialog();
		// the name is the image's, after the start of the page title
		assertTrue(((EditText) dialog.findViewById(R.id.download_file_name)).getText().toString().endsWith("cat.png"));
		press(dialog, android.R.id.button1);
		ContentValues row = downloads().get(0);
		assertEquals(image, row.getAsString("uri"));
		assertEquals("http://page.example/gallery", row.getAsString("referer"));

		click(HitTestResult.IMAGE_TYPE, image, R.id.share_image);
		Intent chooser = shadowOf(host).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(image, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pageItemsSaveShowInfoAndSearch() {
		String url = "http://page.example/story";
		loadPage(url);

		click(HitTestResult.UNKNOWN_TYPE, null, R.id.save_page);
		ContentValues row = downloads().get(0);
		assertEquals(url, row.getAsString("uri"));
		assertTrue(row.getAsString("title").endsWith(".html"));

		click(HitTestResult.UNKNOWN_TYPE, null, R.id.page_info);
		Dialog info = latestDialog();
		assertEquals(url, ((TextView) info.findViewById(R.id.page_info_address)).getText().toString());
		info.findViewById(R.id.page_info_address_row).performClick();
		ClipData clip = ((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		assertEquals(url, clip.getItemAt(0).getText().toString());
		assertFalse(info.isShowing());

		((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("selection", "red pandas"));
		click(HitTestResult.UNKNOWN_TYPE, null, R.id.search_selected_text);
		assertEquals(1, host.opened.size());
		assertTrue(host.opened.get(0), host.opened.get(0).contains("red+pandas"));
		assertTrue(host.opened.get(0).endsWith(" in a new tab"));

		click(HitTestResult.UNKNOWN_TYPE, null, R.id.share_page);
		Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	private SslError untrusted() {
		SslCertificate cert = new SslCertificate("CN=bad.example, O=Bad", "CN=Nobody CA", new Date(0),
				new Date(System.currentTimeMillis() + 86400000L));
		return new SslError(SslError.SSL_UNTRUSTED, cert, "https://bad.example/");
	}

	@Test
	public void certificateErrorWarnsThenContinuesOrCancels() {
		SslErrorHandler handler = new SslErrorHandler();
		view.mWebViewClient.onReceivedSslError(webView, handler, untrusted());
		Dialog warning = latestDialog();
		ViewGroup lines = (ViewGroup) warning.findViewById(R.id.ssl_info);
		assertEquals(1, lines.getChildCount());
		assertEquals(host.getString(R.string.cert_authority_invalid),
				((TextView) lines.getChildAt(0).findViewById(R.id.txt)).getText().toString());
		press(warning, android.R.id.button1);
		assertTrue(shadowOf(handler).wasProceedCalled());

		SslErrorHandler second = new SslErrorHandler();
		view.mWebViewClient.onReceivedSslError(webView, second, untrusted());
		press(latestDialog(), android.R.id.button2);
		assertTrue(shadowOf(second).wasCancelCalled());
		assertFalse(shadowOf(second).wasProceedCalled());
	}

	@Test
	public void certificateOfTheErrorLeadsBackToTheWarning() {
		SslErrorHandler handler = new SslErrorHandler();
		view.mWebViewClient.onReceivedSslError(webView, handler, untrusted());
		press(latestDialog(), android.R.id.button3);
		Dialog certificate = latestDialog();
		assertEquals("bad.example", ((TextView) certificate.findViewById(R.id.to_common)).getText().toString());
		assertEquals(1, ((ViewGroup) certificate.findViewById(R.id.ssl_info)).getChildCount());
		press(certificate, android.R.id.button1);
		Dialog warning = latestDialog();
		assertTrue(warning != certificate);
		press(warning, android.R.id.button2);
		assertTrue(shadowOf(handler).wasCancelCalled());
	}

	@Test
	public void certificateErrorRules() {
		PreferenceManager2.getInstance().putBoolean("ssl_warning", false);
		SslErrorHandler silent = new SslErrorHandler();
		view.mWebViewClient.onReceivedSslError(webView, silent, untrusted());
		assertTrue(shadowOf(silent).wasProceedCalled());

		PreferenceManager2.getInstance().putBoolean("ssl_warning", true);
		MxWebClientView front = host.openTab(new MxWebClientView(host, host));
		SslErrorHandler behind = new SslErrorHandler();
		view.mWebViewClient.onReceivedSslError(webView, behind, untrusted());
		assertTrue(shadowOf(behind).wasCancelCalled());
		AppBroadcaster.getInstance().unregister(front);
	}

	/** A request for HTTP credentials, telling whether stored ones may be used. */
	static class AuthRequest extends HttpAuthHandler {
		String answer;
		final boolean useStored;

		AuthRequest(boolean useStored) {
			this.useStored = useStored;
		}

		@Override
		public boolean useHttpAuthUsernamePassword() {
			return useStored;
		}

		@Override
		public void proceed(String username, String password) {
			answer = username + ":" + password;
		}

		@Override
		public void cancel() {
			answer = "cancelled";
		}
	}

	@Test
	public void httpAuthenticationAsksOnceThenUsesTheStoredPassword() {
		useRecordingWebView();
		AuthRequest first = new AuthRequest(true);
		view.mWebViewClient.onReceivedHttpAuthRequest(webView, first, "intranet.example", "staff");
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.http_auth_username)).setText("ann");
		((EditText) dialog.findViewById(R.id.http_auth_password)).setText("secret");
		press(dialog, android.R.id.button1);
		assertEquals("ann:secret", first.answer);
		assertNull(view.mHttpAuthDialog);

		AuthRequest again = new AuthRequest(true);
		view.mWebViewClient.onReceivedHttpAuthRequest(webView, again, "intranet.example", "staff");
		assertEquals("ann:secret", again.answer);
		assertTrue(ShadowDialog.getLatestDialog() == dialog);

		AuthRequest other = new AuthRequest(true);
		view.mWebViewClient.onReceivedHttpAuthRequest(webView, other, "intranet.example", "admins");
		press(latestDialog(), android.R.id.button3);
		assertEquals("cancelled", other.answer);
	}

	/** Writes down which of the resubmission messages was sent. */
	static class Sent extends Handler {
		final List<Integer> what = new ArrayList<Integer>();

		Sent() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			what.add(msg.what);
		}
	}

	@Test
	public void formResubmissionResendsOnlyOnOk() {
		Sent sent = new Sent();
		// 1: don't resend, 2: resend
		view.mWebViewClient.onFormResubmission(webView, sent.obtainMessage(1), sent.obtainMessage(2));
		press(latestDialog(), android.R.id.button1);
		idle();
		assertEquals("[2]", sent.what.toString());

		view.mWebViewClient.onFormResubmission(webView, sent.obtainMessage(1), sent.obtainMessage(2));
		press(latestDialog(), android.R.id.button2);
		idle();
		assertEquals("[2, 1]", sent.what.toString());
	}

	@Test
	public void sideToolbarPagesWhenEnabled() {
		RecordingWebView recorder = useRecordingWebView();
		view.onResume();
		assertNull(host.findViewById(R.id.side_toolbar));

		PreferenceManager2.getInstance().putBoolean("page_updown_sidetoolbar", true);
		view.onResume();
		View down = host.findViewById(R.id.side_toolbar_page_down);
		assertEquals(View.VISIBLE, down.getVisibility());
		down.performClick();
		host.findViewById(R.id.side_toolbar_bottom).performClick();
		host.findViewById(R.id.side_toolbar_page_up).performClick();
		host.findViewById(R.id.side_toolbar_top).performClick();
		assertEquals("[page down, bottom, page up, top]", recorder.calls.toString());

		// scrolled away from the top: page up takes the place of "to the bottom"
		AppBroadcaster.getInstance().sendBroadcast(new Intent("com.mx.garralia.PAGE_UPDOWN_NOTTOP"));
		idle();
		assertEquals(View.VISIBLE, host.findViewById(R.id.side_toolbar_page_up).getVisibility());
		assertEquals(View.INVISIBLE, host.findViewById(R.id.side_toolbar_bottom).getVisibility());
	}

	@Test
	public void volumeKeysPageWhenEnabled() {
		RecordingWebView recorder = useRecordingWebView();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		view.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertTrue(recorder.calls.isEmpty());

		PreferenceManager2.getInstance().putBoolean("volume_key_paging", true);
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals("[page down, page up]", recorder.calls.toString());
	}

	@Test
	public void nightModeBroadcastRunsTheNightScript() {
		loadPage("http://page.example/");
		// a tab whose WebView is not made yet hears it too
		MxWebClientView unopened = new MxWebClientView(host, host);
		PreferenceManager2.getInstance().putBoolean("nightmode", true);
		AppBroadcaster.getInstance().sendBroadcast(new Intent("com.mx.action.skin.changed"));
		idle();
		AppBroadcaster.getInstance().unregister(unopened);
		assertEquals(host.getResources().getColor(R.color.night_mode_bg), shadowOf(unopened.getWebView()).getBackgroundColor());
		assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("mx_night"));
		assertEquals(host.getResources().getColor(R.color.night_mode_bg), shadowOf(webView).getBackgroundColor());

		PreferenceManager2.getInstance().putBoolean("nightmode", false);
		AppBroadcaster.getInstance().sendBroadcast(new Intent("com.mx.action.skin.changed"));
		idle();
		assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("removeChild"));
	}

	@Test
	public void readModeOpensTheDetectedArticle() {
		String url = "http://news.example/story/1";
		loadPage(url);
		JsObjReadDetect detect = (JsObjReadDetect) JsInterface.getInstance().getJsObject("readdetect");
		int activations = host.activations;
		detect.onDetected("<p>The body of the story.</p>", "http://news.example/story/2");
		idle();
		assertTrue(view.isInReadMode());
		// the host is told again, to offer read mode
		assertEquals(activations + 1, host.activations);

		view.goToReadMode();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ReadModeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("<p>The body of the story.</p>", intent.getStringExtra("body"));
		assertEquals("http://news.example/story/2", intent.getStringExtra("nextpage"));
		assertEquals(url, intent.getStringExtra("url"));
	}

	@Test
	public void downloadLinksReachTheDownloads() {
		view.onDownloadStart("http://files.example/tool.zip", "Agent", null, "application/zip", 1000);
		assertEquals("http://files.example/tool.zip", downloads().get(0).getAsString("uri"));

		// media may be played instead: the second choice downloads it
		view.onDownloadStart("http://files.example/clip.mp4", "Agent", "attachment; filename=clip.mp4",
				"video/mp4", 5000);
		Dialog choice = latestDialog();
		android.widget.ListView items = (android.widget.ListView) choice.findViewById(android.R.id.list);
		items.performItemClick(null, 1, 1);
		assertEquals("http://files.example/clip.mp4", downloads().get(1).getAsString("uri"));

		// an APK from the market host is downloaded once (this device has an Android id, as StartBrowser's)
		AppEnvironment.androidId = "0123456789abcdef";
		view.onDownloadStart("http://mm.example/store/app.apk", "Agent", null, "application/vnd.android.package-archive", 9000);
		assertEquals(3, downloads().size());
		assertEquals("http://mm.example/store/app.apk", downloads().get(2).getAsString("uri"));
	}
}
