package com.mx.garralia;

import static com.mx.garralia.bookmark.BookmarkScreenTest.chooseFromLatestPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mx.garralia.addons.MxAddonsListClientView;
import com.mx.garralia.addons.MxExistsAddonsClientView;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.bookmark.BookmarkClientView;
import com.mx.garralia.bookmark.BookmarkProvider;
import com.mx.garralia.cloud.MxCloudSendActivity;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.history.HistoryActivity;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.readmode.ReadModeActivity;
import com.mx.garralia.skin.skincenter.MxSkinCenterClientView;
import com.mx.garralia.tabsync.MxSyncTabClientView;
import com.mx.core.MxToolBar;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The window's controls: the address bar's refresh, stop, read-mode and menu, the bottom toolbar and its menu, the volume keys. */
@RunWith(RobolectricTestRunner.class)
public class WindowControlsTest {
	private MxBrowserActivity activity;

	@BeforeClass
	public static void startSignIn() throws Exception {
		SyncFixture.startSignIn();
	}

	@AfterClass
	public static void stopSignIn() {
		SyncFixture.stopSignIn();
	}

	@Before
	public void setUp() throws Exception {
		SyncFixture.reset(DatabaseManager.class);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppEnvironment.getInstance().initialized = false;
		Robolectric.setupContentProvider(BookmarkProvider.class, BookmarkProvider.AUTHORITY);
		activity = Robolectric.buildActivity(MxBrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://host/one"))
				.setClass(RuntimeEnvironment.getApplication(), MxBrowserActivity.class)).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MxWebClientView page() {
		return (MxWebClientView) activity.getViewManager().getCurrentPage();
	}

	/** The current page's web view has loaded the address. */
	private WebView load(String url) {
		WebView web = page().getWebView();
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		idle();
		return web;
	}

	private View item(int index) {
		return ((MxToolBar) activity.findViewById(R.id.bottom_toolbar)).getChildAt(index);
	}

	/** The shown view with this description, or null. */
	private View described(int description) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getMainFrame().findViewsWithText(found, activity.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.isEmpty() ? null : found.get(0);
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static int iconOf(View item) {
		Drawable icon = ((ImageView) item).getDrawable();
		return shadowOf(icon).getCreatedFromResId();
	}

	@Test
	public void toolbarAndAddressBarCommandsActOnTheCurrentPage() throws Exception {
		WebView web = load("http://host/one");
		ImageView refresh = (ImageView) activity.findViewById(R.id.address_refresh_button);
		refresh.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://host/one", null);
		assertEquals(1, refresh.getDrawable().getLevel());
		refresh.performClick();
		assertEquals(2, refresh.getDrawable().getLevel());

		load("http://host/two");
		item(0).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		item(1).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		// a page ahead in the tab that is not seen yet gets the pre-read forward icon
		MxWebClientView first = page();
		activity.openUrl("http://host/ahead", false);
		page().setHasViewed(false);
		activity.getViewManager().goBack();
		idle();
		assertEquals(first, page());
		assertEquals(R.drawable.tb_btn_prereader_forward, iconOf(item(1)));

		assertNull(described(R.string.addr_read_mode));
		first.onReadingMode("<p>An article</p>", null);
		idle();
		described(R.string.addr_read_mode).performClick();
		Intent read = nextStarted();
		assertEquals(ReadModeActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("<p>An article</p>", read.getStringExtra("body"));

		PreferenceManager2.getInstance().volumeKeyPaging = true;
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

		SyncFixture.logIn(1);
		described(R.string.addr_menu).performClick();
		chooseFromLatestPopup(R.id.addr_send_to_device);
		Intent send = nextStarted();
		assertEquals(MxCloudSendActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(first.getUrl(), send.getCharSequenceExtra("cloud.data_content").toString());
		described(R.string.addr_menu).performClick();
		chooseFromLatestPopup(R.id.addr_share_page);
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(first.getUrl(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Taps the toolbar's menu button and the item. */
	private void menu(int itemId) {
		item(3).performClick();
		chooseFromLatestPopup(itemId);
		idle();
	}

	@Test
	public void theMenuOpensEachScreenAndView() throws Exception {
		load("http://host/one");
		item(2).performClick();
		BookmarkActivity add = Robolectric.buildActivity(BookmarkActivity.class, nextStarted()).setup().get();
		add.findViewById(R.id.bm_edit_save).performClick();

		menu(R.id.main_menu_bookmarks);
		Intent bookmarks = nextStarted();
		assertTrue(!bookmarks.hasExtra("new"));
		BookmarkClientView list = (BookmarkClientView) Robolectric.buildActivity(BookmarkActivity.class, bookmarks).setup().get()
				.getViewManager().getCurrentPage();
		SyncFixture.waitUntil("the saved bookmark", () -> ((ListView) list.getChildAt(0)).getAdapter().getCount() == 1);

		menu(R.id.main_menu_history);
		assertEquals(HistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
		menu(R.id.main_menu_downloads);
		assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
		menu(R.id.main_menu_addons);
		assertTrue(activity.getViewManager().getCurrentPage() instanceof MxExistsAddonsClientView);
		menu(R.id.main_menu_market);
		assertTrue(activity.getViewManager().getCurrentPage() instanceof MxAddonsListClientView);
		menu(R.id.main_menu_skin);
		assertTrue(activity.getViewManager().getCurrentPage() instanceof MxSkinCenterClientView);
		menu(R.id.main_menu_cloud_tabs);
		assertTrue(activity.getViewManager().getCurrentPage() instanceof MxSyncTabClientView);
	}
}
