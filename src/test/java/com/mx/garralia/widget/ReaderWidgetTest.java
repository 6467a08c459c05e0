package com.mx.garralia.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.R;
import com.mx.garralia.SyncFixture;
import com.mx.garralia.navigation.reader.ReaderConfig;
import com.mx.garralia.navigation.reader.ReaderDao;
import com.mx.garralia.navigation.reader.ReaderItem;
import com.mx.garralia.navigation.reader.ReaderSection;
import com.mx.garralia.navigation.reader.ReaderUtils;
import com.mx.garralia.preferences.PreferenceManager2;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The reader's home-screen widget over the reader tables: the newest unread news of the subscribed channels. */
@RunWith(RobolectricTestRunner.class)
public class ReaderWidgetTest {
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SyncFixture.reset(DatabaseManager.class);
		PreferenceManager2.getInstance().init(app);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	private static void section(String id, String title, String parentId, String iconUrl, int status) {
		ReaderSection section = new ReaderSection();
		section.sectionId = id;
		section.title = title;
		section.parentId = parentId;
		section.iconUrl = iconUrl;
		section.language = ReaderConfig.getLanguage();
		section.status = status;
		ReaderDao.insertSection(section);
	}

	private static void item(String sectionId, int itemId, String title, long updated) {
		ReaderItem item = new ReaderItem();
		item.sectionId = sectionId;
		item.itemId = itemId;
		item.title = title;
		item.itemUpdated = updated;
		item.infoType = "2";
		ReaderDao.insertItem(item);
	}

	private void read(String sectionId, int itemId, int unreadLeft) {
		ReaderDao.markItemRead(itemId, sectionId);
		ReaderUtils.updateUnreadCount(sectionId, unreadLeft);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private static int icon(View widget) {
		return shadowOf(((ImageView) widget.findViewById(R.id.wgt_rss_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theWidgetShowsTheNewestUnreadNewsOfTheSubscribedChannels() {
		section("news", "News", "0", "rss_news", 0);
		section("sport", "Sport", "0", "rss_sport", 0);
		section("news_1", "World", "news", "", 1);
		section("sport_1", "Football", "sport", "", 1);
		section("news_2", "Tech", "news", "", 0);
		item("news_1", 1, "Old world", 1000);
		item("news_1", 2, "New world", 3000);
		item("sport_1", 3, "Match", 2000);
		item("news_2", 4, "Not subscribed", 9000);
		ReaderUtils.updateUnreadCount("news_1", 2);
		ReaderUtils.updateUnreadCount("sport_1", 1);

		int id = widgets.createWidget(ReaderWidgetProvider.class, R.layout.wgt_rss_layout);
		View widget = widgets.getViewFor(id);
		assertEquals("World", text(widget, R.id.wgt_rss_title));
		assertEquals("New world", text(widget, R.id.wgt_rss_item));
		assertEquals("2", text(widget, R.id.wgt_rss_unread));
		assertEquals(R.drawable.widget_rss_news, icon(widget));

		read("news_1", 2, 1);
		read("news_1", 1, 0);
		ReaderWidgetProvider.updateAll(app);
		widget = widgets.getViewFor(id);
		assertEquals("Football", text(widget, R.id.wgt_rss_title));
		assertEquals("Match", text(widget, R.id.wgt_rss_item));
		assertEquals("1", text(widget, R.id.wgt_rss_unread));
		assertEquals(R.drawable.widget_rss_sport, icon(widget));

		read("sport_1", 3, 0);
		ReaderWidgetProvider.updateAll(app);
		widget = widgets.getViewFor(id);
		assertEquals("World", text(widget, R.id.wgt_rss_title));
		assertEquals("No unread news", text(widget, R.id.wgt_rss_item));
		assertEquals(View.GONE, widget.findViewById(R.id.wgt_rss_unread).getVisibility());
	}

	@Test
	public void withNoChannelSubscribedTheWidgetSaysSo() {
		section("news_1", "World", "news", "", 0);
		int id = widgets.createWidget(ReaderWidgetProvider.class, R.layout.wgt_rss_layout);
		assertEquals("No channels subscribed", text(widgets.getViewFor(id), R.id.wgt_rss_title));
	}

	@Test
	public void aChannelWithoutParentStillShows() {
		section("reader_bookmark", "Bookmarks", null, "rss_bookmark", 1);
		item("reader_bookmark", 7, "Saved story", 5000);
		int id = widgets.createWidget(ReaderWidgetProvider.class, R.layout.wgt_rss_layout);
		assertEquals("Bookmarks", text(widgets.getViewFor(id), R.id.wgt_rss_title));
		assertEquals("Saved story", text(widgets.getViewFor(id), R.id.wgt_rss_item));
	}
}
