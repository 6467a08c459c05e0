package com.mx.garralia.navigation.reader;

import static com.mx.garralia.SyncFixture.reset;
import static com.mx.garralia.SyncFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.BrowserPage;
import com.mx.garralia.ClientViewListener;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.MxActivity;

import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader against the feed stand-in: the channel grid, a channel's news list, the article
 * pager, subscribing, the offline download. The feed URLs have fixed host names and no port, so
 * the stand-in listens on port 80 at the address the hosts file (-Djdk.net.hosts.file) gives
 * reader.com.example.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	private static FeedServer server;

	private Application app;
	private Host host;
	private NetworkInfo online;

	/** A host like the browser activity: it shows the reader views and records the addresses they open. */
	public static class Host extends MxActivity<BrowserPage> implements TabInfo {
		String opened;

		@Override
		public ClientViewListener getClientViewListener() {
			return null;
		}

		@Override
		public void openUrl(String url, boolean newTab) {
			opened = url;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new FeedServer(InetAddress.getByName("reader.com.example").getHostAddress(), 80);
		server.addSection("news", "News", "0", "rss_news", "en", 1);
		server.addSection("sport", "Sport", "0", "rss_sport", "en", 2);
		server.addSection("news_1", "World", "news", "", "en", 1);
		server.addSection("news_2", "Tech", "news", "", "en", 2);
		server.addSection("news_3", "Science", "news", "", "en", 3);
		server.addSection("news_4", "Culture", "news", "", "en", 4);
		server.addSection("sport_1", "Football", "sport", "", "en", 1);
		server.addSection("nachrichten", "Nachrichten", "0", "rss_news", "de", 1);
		publish("news_1", "World", 30);
		publish("news_2", "Tech", 3);
		publish("news_3", "Science", 25);
		publish("news_4", "Culture", 5);
		publish("sport_1", "Football", 2);
		server.start();
	}

	private static void publish(String section, String name, int count) {
		for (int i = 1; i <= count; i++) {
			server.addItem(section, name + " " + i, "<p>Opening of " + name + " " + i + ".</p><p>The rest of the story.</p>",
					"Desk", "http://news.example/" + section + "/" + i, null);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a fresh start of the app's singletons
		reset(DatabaseManager.class);
		reset(ReaderManager.class);
		MxReaderQuickdialClientView.sectionIdList.clear();
		MxReaderQuickdialClientView.sectionInfoMap.clear();
		MxReaderQuickdialClientView.sectionIconMap.clear();
		PreferenceManager2.getInstance().init(app);
		AppEnvironment.getInstance().init(app);
		AppEnvironment.language = "en";
		AppEnvironment.deviceImei = "356938035643809";
		AppEnvironment.appVersion = "1.0";
		AppEnvironment.androidId = "9774d56d682e549c";
		AppEnvironment.country = "US";
		online = connectivity().getActiveNetworkInfo();
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void goOffline() {
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	private void goOnline() {
		shadowOf(connectivity()).setActiveNetworkInfo(online);
	}

	/** Takes the channel list and subscribes the sections; with items, their first page too. */
	private void subscribe(boolean withItems, String... sections) {
		ReaderManager manager = ReaderManager.getInstance(app);
		assertTrue(manager.fetchSections() > 0);
		for (String id : sections) {
			ReaderDao.activateSection(id);
			if (withItems) {
				assertTrue(manager.fetchItems(id, "new", true) > 0);
			}
		}
	}

	private static ReaderSection bookmarkSection() {
		ReaderSection bookmarks = new ReaderSection();
		bookmarks.sectionId = "reader_bookmark";
		bookmarks.title = "Bookmarks";
		bookmarks.iconUrl = "rss_bookmark";
		bookmarks.language = "en";
		bookmarks.status = 1;
		return bookmarks;
	}

	private MxReaderQuickdialClientView showGrid(final int tiles) throws InterruptedException {
		final MxReaderQuickdialClientView grid = new MxReaderQuickdialClientView(host, host);
		host.setContentView(grid);
		waitUntil(tiles + " tiles", () -> grid.adapter.getCount() == tiles);
		return grid;
	}

	private static SectionItemView tile(MxReaderQuickdialClientView grid, int position) {
		return (SectionItemView) grid.adapter.getView(position, null, (GridView) grid.getChildAt(0));
	}

	private static int unread(String sectionId) {
		Cursor c = ReaderDao.querySectionById(sectionId);
		c.moveToFirst();
		int n = c.getInt(c.getColumnIndex("unread_count"));
		c.close();
		return n;
	}

	@Test
	public void theReaderTabShowsATilePerSubscribedChannelWithItsUnreadCount() throws Exception {
		subscribe(true, "news_1", "news_2");
		ReaderDao.markItemRead(ReaderDao.getSectionItems("news_2").get(0).itemId, "news_2");
		ReaderManager.getInstance(app).updateCounts("news_2");

		MxReaderQuickdialClientView grid = showGrid(3);

		SectionItemView world = tile(grid, 0);
		assertEquals("World", world.titleView.getText().toString());
		assertEquals("World 30", world.showTitleView.getText().toString());
		assertEquals("20", world.unreadCountView.getText().toString());
		assertEquals(View.VISIBLE, world.unreadCountView.getVisibility());
		SectionItemView tech = tile(grid, 1);
		assertEquals("Tech", tech.titleView.getText().toString());
		assertEquals("2", tech.unreadCountView.getText().toString());
		// the last tile is the empty one, which opens the channel list
		SectionItemView add = tile(grid, 2);
		assertEquals(1001, add.getId());
		assertEquals(View.GONE, add.deleteButton.getVisibility());

		GridView gridView = (GridView) grid.getChildAt(0);
		gridView.performItemClick(world, 0, 0);
		assertEquals("mx://news?section=news_1", host.opened);
		gridView.performItemClick(add, 2, 0);
		assertEquals("mx://subscribe", host.opened);
	}

	@Test
	public void editModeDeletesATileButNeverTheBookmarks() throws Exception {
		subscribe(true, "news_1", "news_2");
		ReaderDao.insertSection(bookmarkSection());
		MxReaderQuickdialClientView grid = showGrid(4);
		GridView gridView = (GridView) grid.getChildAt(0);

		// the empty tile does not start edit mode, a channel's does
		assertFalse(gridView.getOnItemLongClickListener().onItemLongClick(gridView, tile(grid, 3), 3, 0));
		assertFalse(grid.isEditing());
		assertTrue(gridView.getOnItemLongClickListener().onItemLongClick(gridView, tile(grid, 0), 0, 0));
		assertTrue(grid.isEditing());
		assertEquals(View.VISIBLE, tile(grid, 0).deleteButton.getVisibility());
		assertEquals(View.GONE, tile(grid, 0).unreadCountView.getVisibility());
		SectionItemView bookmarks = tile(grid, 2);
		assertEquals("reader_bookmark", bookmarks.sectionId);
		assertEquals(View.GONE, bookmarks.deleteButton.getVisibility());

		tile(grid, 1).deleteButton.performClick();
		waitUntil("Tech to go", () -> ReaderDao.findSection("news_2", "en").status == 0
				&& MxReaderQuickdialClientView.sectionIdList.size() == 2);
		assertEquals("news_1", MxReaderQuickdialClientView.sectionIdList.get(0));
		assertEquals("reader_bookmark", MxReaderQuickdialClientView.sectionIdList.get(1));
		assertTrue(ReaderDao.getSectionItems("news_2").isEmpty());

		// the bookmarks stay even when asked
		grid.deleteSection(1);
		assertEquals(1, ReaderDao.findSection("reader_bookmark", "en").status);
		assertTrue(MxReaderQuickdialClientView.sectionIdList.contains("reader_bookmark"));

		grid.goBack();
		assertFalse(grid.isEditing());
	}

	private MxReaderChannelNewsClientView openChannel(String sectionId) {
		MxReaderChannelNewsClientView news = new MxReaderChannelNewsClientView(host, host);
		host.setContentView(news);
		news.loadUrl("mx://news?section=" + sectionId);
		return news;
	}

	private static int rows(MxReaderChannelNewsClientView news) {
		return news.newsView.getDataAdapter() == null ? -1 : news.newsView.getDataAdapter().getCount();
	}

	@Test
	public void aChannelLoadsFromTheServerAndATapMarksReadAndOpensTheReader() throws Exception {
		subscribe(false, "news_1");
		final MxReaderChannelNewsClientView news = openChannel("news_1");
		waitUntil("the first page", () -> rows(news) == 20);
		waitUntil("the list", () -> news.newsView.getVisibility() == View.VISIBLE);
		assertEquals("World", news.getTitle());
		Cursor first = (Cursor) news.newsView.getDataAdapter().getItem(0);
		assertEquals("World 30", first.getString(first.getColumnIndex("title")));
		assertEquals("1", first.getString(first.getColumnIndex("info_type")));
		assertEquals(20, unread("news_1"));
		int itemId = first.getInt(first.getColumnIndex("item_id"));

		ListView list = (ListView) news.newsView.refreshableView;
		list.performItemClick(null, 0, 0);

		assertTrue(ReaderDao.findItem("news_1", itemId).hasRead);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(RssNewsReaderActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("news_1", started.getStringExtra("secconId"));
		assertEquals(0, started.getIntExtra("position", -1));
	}

	@Test
	public void pullingRefreshesWithTheCountLoaded() throws Exception {
		subscribe(false, "news_4");
		final MxReaderChannelNewsClientView news = openChannel("news_4");
		waitUntil("the first page", () -> rows(news) == 5);

		server.addItem("news_4", "Culture late 1", "<p>Late.</p>", "Desk", "http://news.example/late/1", null);
		server.addItem("news_4", "Culture late 2", "<p>Later.</p>", "Desk", "http://news.example/late/2", null);
		assertTrue(news.newsView.loadMoreIfNeeded());
		assertTrue(news.newsView.isRefreshing());
		waitUntil("the refresh", () -> !news.newsView.isRefreshing());
		assertEquals("2 loaded", ShadowToast.getTextOfLatestToast());
		assertEquals(7, rows(news));
		Cursor first = (Cursor) news.newsView.getDataAdapter().getItem(0);
		assertEquals("Culture late 2", first.getString(first.getColumnIndex("title")));

		news.newsView.loadMoreIfNeeded();
		waitUntil("the second refresh", () -> !news.newsView.isRefreshing());
		assertEquals("0 loaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollingToTheEndLoadsMoreUntilThereIsNoMore() throws Exception {
		subscribe(false, "news_3");
		final MxReaderChannelNewsClientView news = openChannel("news_3");
		waitUntil("the first page", () -> rows(news) == 20);
		ListView list = (ListView) news.newsView.refreshableView;
		LoadMoreScrollListener scroll = new LoadMoreScrollListener(news.newsView);

		// not near the end yet
		scroll.onScroll(list, 0, 5, 20);
		assertEquals(1, news.newsView.loadState);
		scroll.onScroll(list, 15, 5, 20);
		assertEquals(2, news.newsView.loadState);
		waitUntil("the older items", () -> rows(news) == 25 && news.newsView.loadState == 1);
		Cursor last = (Cursor) news.newsView.getDataAdapter().getItem(24);
		assertEquals("Science 1", last.getString(last.getColumnIndex("title")));

		scroll.onScroll(list, 20, 5, 25);
		waitUntil("the end", () -> news.newsView.loadState == 3);
		View footerRow = list.getAdapter().getView(25, null, list);
		TextView footer = (TextView) footerRow.findViewById(R.id.footer_load_more_text);
		assertEquals("No more news", footer.getText().toString());
		assertEquals(25, rows(news));
	}

	@Test
	public void withoutANetworkTheListSaysSo() throws Exception {
		subscribe(false, "news_2");
		goOffline();
		final MxReaderChannelNewsClientView news = openChannel("news_2");
		waitUntil("the error view", () -> news.findViewById(R.id.reader_news_error).getVisibility() == View.VISIBLE);
		assertEquals("Network not available",
				((TextView) news.findViewById(R.id.reader_news_error_text)).getText().toString());

		goOnline();
		news.findViewById(R.id.reader_news_retry).performClick();
		waitUntil("the news", () -> rows(news) == 3 && news.newsView.getVisibility() == View.VISIBLE);

		goOffline();
		news.newsView.loadMoreIfNeeded();
		assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
		assertFalse(news.newsView.isRefreshing());
		// a tap on the footer asks for more: it fails and says so
		news.newsView.startLoadMore();
		assertEquals(4, news.newsView.loadState);
	}

	private RssNewsReaderActivity openReader(String sectionId, int position) throws InterruptedException {
		Intent intent = new Intent(app, RssNewsReaderActivity.class);
		intent.putExtra("secconId", sectionId);
		intent.putExtra("position", position);
		RssNewsReaderActivity reader = Robolectric.buildActivity(RssNewsReaderActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// lays the pager out so that it makes its pages
		reader.readerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		reader.readerView.layout(0, 0, 480, 800);
		return reader;
	}

	private static String text(RssNewsReaderActivity reader, int id) {
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	private static boolean isRead(String sectionId, int position) {
		return ReaderDao.getSectionItems(sectionId).get(position).hasRead;
	}

	@Test
	public void theReaderPagesLeftAndRightAndSaysWhenPastTheLast() throws Exception {
		subscribe(true, "news_2");
		RssNewsReaderActivity reader = openReader("news_2", 1);
		ReaderPageChangeListener pages = reader.readerView.pageChangeListener;
		assertEquals(1, reader.readerView.viewPager.getCurrentItem());
		assertEquals("Tech 2", text(reader, R.id.reader_title));
		assertEquals("2/3", text(reader, R.id.reader_position));
		waitUntil("the item read", () -> isRead("news_2", 1) && unread("news_2") == 2);

		// left, to the first page: it says there is no more that way
		pages.onPageScrollStateChanged(1);
		reader.readerView.viewPager.setCurrentItem(0, false);
		pages.onPageScrollStateChanged(2);
		pages.onPageScrollStateChanged(0);
		assertEquals("Tech 3", text(reader, R.id.reader_title));
		assertEquals("1/3", text(reader, R.id.reader_position));
		assertEquals("No more news: that was the last one", ShadowToast.getTextOfLatestToast());

		// right twice, to the last page
		pages.onPageScrollStateChanged(1);
		reader.readerView.viewPager.setCurrentItem(1, false);
		pages.onPageScrollStateChanged(2);
		pages.onPageScrollStateChanged(0);
		ShadowToast.reset();
		pages.onPageScrollStateChanged(1);
		reader.readerView.viewPager.setCurrentItem(2, false);
		pages.onPageScrollStateChanged(2);
		pages.onPageScrollStateChanged(0);
		assertEquals("Tech 1", text(reader, R.id.reader_title));
		assertEquals("No more news: that was the last one", ShadowToast.getTextOfLatestToast());
		waitUntil("every item read", () -> isRead("news_2", 0) && isRead("news_2", 2) && unread("news_2") == 0);
		assertFalse(reader.isFinishing());

		// a swipe on past the last page closes the reader
		pages.onPageScrollStateChanged(1);
		pages.onPageScrollStateChanged(0);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void offlineAPageOffersToRetryAndARetryLoadsIt() throws Exception {
		subscribe(true, "news_2");
		goOffline();
		RssNewsReaderActivity reader = openReader("news_2", 0);
		final ReaderPageItemView page = (ReaderPageItemView) reader.readerView.viewPager.findViewWithTag(0);
		assertNotNull(page);
		assertEquals(View.VISIBLE, page.actionView.getVisibility());
		assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
		assertEquals("file:///android_asset/rss_read.html", shadowOf(page.webView).getLastLoadedUrl());
		assertNotNull(shadowOf(page.webView).getJavascriptInterface("rssReader"));

		// still offline, the retry view stays
		page.actionView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.actionView.getVisibility());

		goOnline();
		page.actionView.performClick();
		waitUntil("the article", () -> "2".equals(page.item.infoType));
		assertEquals(View.GONE, page.actionView.getVisibility());
		assertEquals("javascript:addData()", shadowOf(page.webView).getLastLoadedUrl());
		assertTrue(page.item.info.contains("The rest of the story."));
		ReaderItem stored = ReaderDao.findItem("news_2", page.item.itemId);
		assertEquals("2", stored.infoType);
		assertTrue(stored.info.contains("The rest of the story."));
		String data = ((RssNewsReaderActivity.ReaderForLocalClientView.JsObjRssReader) shadowOf(page.webView)
				.getJavascriptInterface("rssReader")).getData();
		assertTrue(data.contains("\"loaded\":true"));
	}

	@Test
	public void subscribingAChannelAddsItsTileAndUnsubscribingRemovesIt() throws Exception {
		MxReaderQuickdialClientView grid = showGrid(1);

		MxReaderSubscribeClientView channels = new MxReaderSubscribeClientView(host, host);
		channels.loadUrl("mx://subscribe");
		waitUntil("the categories", () -> channels.categories.getCount() == 2);
		assertEquals("News", channels.categories.sections.get(0).title);
		assertEquals(4, channels.channels.getCount());
		ListView categoryList = (ListView) channels.findViewById(R.id.reader_subscribe_categories);
		ListView channelList = (ListView) channels.findViewById(R.id.reader_subscribe_channels);
		categoryList.performItemClick(null, 1, 0);
		assertEquals(1, channels.channels.getCount());
		assertEquals("Football", channels.channels.sections.get(0).title);

		channelList.performItemClick(null, 0, 0);
		waitUntil("the Football tile", () -> grid.adapter.getCount() == 2);
		assertEquals("Football", tile(grid, 0).titleView.getText().toString());
		assertEquals(1, channels.channels.sections.get(0).status);
		waitUntil("its news", () -> unread("sport_1") == 2 && "2".equals(tile(grid, 0).unreadCountView.getText().toString()));

		channelList.performItemClick(null, 0, 0);
		waitUntil("no tile", () -> grid.adapter.getCount() == 1);
		assertEquals(0, ReaderDao.findSection("sport_1", "en").status);
		assertTrue(ReaderDao.getSectionItems("sport_1").isEmpty());
	}

	@Test
	public void theOfflineDownloadAlarmFetchesTheSubscribedChannelsInFull() throws Exception {
		// the reader sets the alarm when it starts; the manifest's receiver takes the broadcast
		subscribe(false, "sport_1", "news_2");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(2 * 3600 * 1000L, alarm.getIntervalMs());

		alarm.operation.send();
		waitUntil("the items", () -> unread("sport_1") == 2 && unread("news_2") == 3);
		assertEquals(3, ReaderDao.getSectionItems("news_2").size());
		for (ReaderItem item : ReaderDao.getSectionItems("sport_1")) {
			assertEquals("2", item.infoType);
			assertTrue(item.info.contains("The rest of the story."));
		}
	}

	@Test
	public void theOfflineDownloadIsSkippedWhenTurnedOff() throws Exception {
		subscribe(false, "sport_1");
		PreferenceManager2.getInstance().putBoolean("pref_rss_auto_offline_download", false);
		ReaderUtils.scheduleOfflineDownload(app);
		assertEquals(null, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

		new OfflineDownloadReceiver().onReceive(app, new Intent("com.mx.garralia.action.rss.offlinedownload"));
		assertTrue(ReaderDao.getSectionItems("sport_1").isEmpty());
	}

	@Test
	public void channelsComeInTheReaderLanguageAndTheBookmarksAreNotFetched() throws Exception {
		ReaderManager manager = ReaderManager.getInstance(app);
		assertEquals(7, manager.fetchSections());
		assertFalse(ReaderDao.hasSection("nachrichten", "en"));
		assertEquals(0, ReaderDao.findSection("news_1", "en").status);
		assertEquals("news", ReaderDao.findSection("news_1", "en").parentId);

		ReaderDao.insertSection(bookmarkSection());
		assertEquals(0, manager.fetchItems("reader_bookmark", "new", true));
		// a second fetch finds nothing new
		ReaderDao.activateSection("news_2");
		assertEquals(3, manager.fetchItems("news_2", "new", true));
		assertEquals(0, manager.fetchItems("news_2", "new", true));
		assertEquals(0, manager.fetchItems("news_2", "old", true));
	}
}
