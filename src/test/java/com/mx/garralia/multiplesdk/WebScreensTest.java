package com.mx.garralia.multiplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.core.AppBroadcaster;
import com.mx.garralia.R;
import com.mx.garralia.SyncFixture.HostActivity;
import com.mx.garralia.baseui.FindInPageController;
import com.mx.garralia.clientviews.MxDataWebClientView;
import com.mx.garralia.clientviews.MxLocalWebClientView;
import com.mx.garralia.navigation.MxFullscreenWebviewActivity;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.readmode.ReadModeActivity;
import com.mx.garralia.util.DeviceInfo;
import com.mx.jsobject.JsControl;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web screens beside the web tab: data: and file: tabs, read mode, full screen web apps, find in page, the page scripts, WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	private HostActivity host;

	@Before
	public void setUp() {
		PreferenceManager2.getInstance().init(RuntimeEnvironment.getApplication());
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	@Test
	public void dataImageAndFilePageOpenInTheirViews() {
		String image = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
		MxWebClientView data = host.openTab(new MxDataWebClientView(host, host));
		data.loadUrl(image);
		assertEquals(image, shadowOf(data.getWebView()).getLastLoadedUrl());
		assertEquals(image, data.getUrl());
		AppBroadcaster.getInstance().unregister(data);

		MxWebClientView local = host.openTab(new MxLocalWebClientView(host, host));
		local.loadUrl("file:///sdcard/Download/page.html");
		WebView webView = local.getWebView();
		assertEquals("file:///sdcard/Download/page.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getAllowFileAccess());
		AppBroadcaster.getInstance().unregister(local);
	}

	@Test
	public void readModeShowsTheArticleAndItsNextPage() {
		Intent intent = new Intent(host, ReadModeActivity.class);
		intent.putExtra("title", "A story");
		intent.putExtra("url", "http://news.example/story/1");
		intent.putExtra("body", "<p>First part.</p>");
		intent.putExtra("nextpage", "http://news.example/story/2");
		ReadModeActivity reader = Robolectric.buildActivity(ReadModeActivity.class, intent).setup().get();
		WebView content = (WebView) reader.findViewById(R.id.read_mode_content);
		assertEquals("A story", ((TextView) reader.findViewById(R.id.read_mode_title)).getText().toString());
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<p>First part.</p>"));
		View next = reader.findViewById(R.id.read_mode_next);
		assertEquals(View.VISIBLE, next.getVisibility());

		next.performClick();
		// the next page's detector reports its article, the last one
		reader.onReadingMode("<p>Second part.</p>", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<p>Second part.</p>"));
		assertEquals("http://news.example/story/2", shadowOf(content).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(View.GONE, next.getVisibility());
	}

	@Test
	public void fullscreenWebAppLoadsInItsOrientation() {
		Intent intent = new Intent(host, MxFullscreenWebviewActivity.class);
		intent.putExtra("url", "http://game.example/");
		intent.putExtra("orientation", "fullh");
		MxFullscreenWebviewActivity app = Robolectric.buildActivity(MxFullscreenWebviewActivity.class, intent).setup()
				.get();
		WebView webView = (WebView) app.findViewById(R.id.fullscreen_webview);
		assertEquals("http://game.example/", shadowOf(webView).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());

		ProgressBar progress = (ProgressBar) app.findViewById(R.id.fullscreen_progress);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(40, progress.getProgress());
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void findInPageBarFindsStepsAndCloses() {
		RecordingWebView webView = new RecordingWebView(host);
		FindInPageController find = new FindInPageController(host);
		find.setWebView(webView);
		find.setSearchText("panda");
		host.findViewById(R.id.find_next).performClick();
		host.findViewById(R.id.find_previous).performClick();
		host.findViewById(R.id.find_close).performClick();
		assertEquals("[find panda, next, previous, clear]", webView.calls.toString());
		assertNull(host.findViewById(R.id.find_text));
	}

	@Test
	public void pageScriptsFollowReadModeAndNightMode() {
		WebView webView = new WebView(host);
		PreferenceManager2.getInstance().putBoolean("read_mode", false);
		JsControl.getInstance().injectJsWithUrl(webView, "http://page.example/");
		assertNull(shadowOf(webView).getLastEvaluatedJavascript());

		PreferenceManager2.getInstance().putBoolean("nightmode", true);
		JsControl.getInstance().injectJsWithUrl(webView, "http://page.example/");
		assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("mx_night"));

		PreferenceManager2.getInstance().putBoolean("nightmode", false);
		PreferenceManager2.getInstance().putBoolean("read_mode", true);
		WebView local = new WebView(host);
		JsControl.getInstance().injectJsWithUrl(local, "file:///sdcard/page.html");
		assertNull(shadowOf(local).getLastEvaluatedJavascript());
		JsControl.getInstance().injectJsWithUrl(local, "https://page.example/");
		assertTrue(shadowOf(local).getLastEvaluatedJavascript().contains("readdetect"));
	}

	@Test
	public void weChatShareEndsWithoutTheWeChatApp() throws Exception {
		File picture = File.createTempFile("cachepic", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		DeviceInfo.initWeChat(host);
		assertFalse(DeviceInfo.shareImageToWeChat(picture.getPath()));
	}
}
