package com.mx.garralia.navigation;

import static com.mx.garralia.navigation.QuickDialHomeTest.DEFAULTS;
import static com.mx.garralia.navigation.QuickDialHomeTest.titlesOf;
import static com.mx.garralia.navigation.QuickDialTesting.find;
import static com.mx.garralia.navigation.QuickDialTesting.settle;
import static com.mx.garralia.navigation.QuickDialTesting.startBrowser;
import static com.mx.garralia.navigation.QuickDialTesting.storedTitles;
import static com.mx.garralia.navigation.QuickDialTesting.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.R;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The add quick dial screen (QuickDialAddActivity), opened over the browser window: adding by hand,
 * from the most visited pages and from the recommended sites, which come page by page from the
 * recommended-sites stand-in at apps.example (stubs/hosts maps the name to a loopback address).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QuickDialAddTest {
	private static final int SITES = 12;
	private static RecommendedSitesServer server;

	private MxHomeView home;
	private QuickDialAddActivity activity;
	private ViewPager pager;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new RecommendedSitesServer(InetAddress.getByName("apps.example").getHostAddress(), 80);
		for (int i = 1; i <= SITES; i++) {
			server.add("Site " + i, "http://site" + i + ".example/home?a=1&b=2", "All about site " + i,
					i % 2 == 0 ? "News" : "Shopping", i == 1, i == 2, png(i));
		}
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static byte[] png(int n) throws Exception {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, new Color(n * 20, 80, 160).getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Before
	public void setUp() throws Exception {
		home = find(startBrowser().getWindow().getDecorView(), MxHomeView.class);
		waitUntil("the home's dials", () -> home.carousels.size() == DEFAULTS.size());
		activity = Robolectric.buildActivity(QuickDialAddActivity.class, new Intent("com.mx.quickdial.ADD_QUICKDIAL"))
				.setup().get();
		pager = (ViewPager) activity.findViewById(R.id.qd_add_pager);
		settle();
	}

	private ListView list(Class<?> adapterType) {
		return findList(pager, adapterType);
	}

	private static ListView findList(View root, Class<?> adapterType) {
		if (root instanceof ListView && adapterType.isInstance(((ListView) root).getAdapter())) {
			return (ListView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) root).getChildAt(i), adapterType);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap on the row, as the list passes it on (asking the adapter for the row's id first). */
	private static void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	private void waitForToast(final String text) throws InterruptedException {
		waitUntil("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	@Test
	public void aDialTypedInByHandIsAddedToTheHome() throws Exception {
		((EditText) activity.findViewById(R.id.quickdial_title)).setText("Example");
		((EditText) activity.findViewById(R.id.quickdial_url)).setText("example.org/start");
		activity.findViewById(R.id.quickdial_add).performClick();
		waitUntil("the add screen to close", () -> activity.isFinishing());
		assertEquals("Added to quick dial", ShadowToast.getTextOfLatestToast());
		assertTrue("the address gets its http://", NavigationHelper.isInQuickDial("http://example.org/start"));
		waitUntil("the new tile", () -> titlesOf(home.carousels).contains("Example"));
		assertEquals("Example", home.carousels.get(DEFAULTS.size()).title);
	}

	@Test
	public void anEmptyFieldOrAnAddressInQuickDialIsRefused() throws Exception {
		EditText title = (EditText) activity.findViewById(R.id.quickdial_title);
		EditText url = (EditText) activity.findViewById(R.id.quickdial_url);
		View add = activity.findViewById(R.id.quickdial_add);
		add.performClick();
		assertEquals("Enter a title", title.getError().toString());
		title.setText("Google again");
		add.performClick();
		assertEquals("Enter an address", url.getError().toString());
		url.setText("http://www.google.com/");
		add.performClick();
		waitForToast("Already in quick dial");
		assertFalse("the form stays open to be changed", activity.isFinishing());
		assertEquals(DEFAULTS, storedTitles());
	}

	@Test
	public void mostVisitedListsTheHistoryAndATapAddsOrRemoves() throws Exception {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		String[][] pages = { { "Mail", "http://mail.example/", "5" }, { "News", "http://news.example/", "9" },
				{ "Blog", "http://blog.example/", "2" } };
		for (String[] page : pages) {
			ContentValues values = new ContentValues();
			values.put("title", page[0]);
			values.put("url", page[1]);
			values.put("visits", Integer.parseInt(page[2]));
			values.put("last_visit", System.currentTimeMillis());
			values.put("add_to_qa", 0);
			db.insert("history", null, values);
		}
		pager.setCurrentItem(1, false);
		settle();
		final ListView list = list(MostVisitedAdapter.class);
		waitUntil("the most visited pages", () -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		Cursor rows = ((MostVisitedAdapter) list.getAdapter()).getCursor();
		String[] order = new String[3];
		for (int i = 0; i < 3; i++) {
			rows.moveToPosition(i);
			order[i] = rows.getString(rows.getColumnIndex("title"));
		}
		assertArrayEquals(new String[] { "News", "Mail", "Blog" }, order);

		tapRow(list, 1);
		waitForToast("Added to quick dial");
		assertTrue(NavigationHelper.isInQuickDial("http://mail.example/"));
		waitUntil("the mark on the row", () -> inQuickDialMark(list, 1) == 1);
		waitUntil("the new tile", () -> titlesOf(home.carousels).contains("Mail"));

		tapRow(list, 1);
		waitForToast("Removed from quick dial");
		assertFalse(NavigationHelper.isInQuickDial("http://mail.example/"));
		waitUntil("the mark gone", () -> inQuickDialMark(list, 1) == 0);
	}

	private static int inQuickDialMark(ListView list, int position) {
		Cursor cursor = ((MostVisitedAdapter) list.getAdapter()).getCursor();
		return cursor.moveToPosition(position) ? cursor.getInt(cursor.getColumnIndex("add_to_qa")) : -1;
	}

	@Test
	public void recommendedListsTheServersSitesPageByPageAndATapAdds() throws Exception {
		pager.setCurrentItem(2, false);
		settle();
		final ListView list = list(RecommendAdapter.class);
		final RecommendAdapter adapter = (RecommendAdapter) list.getAdapter();
		waitUntil("the first page", () -> adapter.getCount() == RecommendedSitesServer.PAGE_SIZE);
		assertEquals("Site 1", adapter.getObject(0).optString("appname"));
		assertEquals("http://site1.example/home?a=1&b=2",
				android.net.Uri.decode(adapter.getObject(0).optString("url")));

		// scrolled down to the last row, the list asks for the next page
		adapter.fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		adapter.fragment.onScroll(list, 4, 6, adapter.getCount());
		waitUntil("the second page", () -> adapter.getCount() == SITES);
		assertEquals("Site " + SITES, adapter.getObject(SITES - 1).optString("appname"));
		settle();

		String iconUrl = adapter.getObject(2).optString("icon");
		final File icon = new File(QuickDialRecommendFragment.getCachePath(iconUrl));
		waitUntil("the site's icon", icon::exists);
		tapRow(list, 2);
		waitForToast("Added to quick dial");
		assertTrue(NavigationHelper.isInQuickDial("http://site3.example/home?a=1&b=2"));
		Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
				"SELECT title, icon FROM mxquickdial WHERE url=?", new String[] { "http://site3.example/home?a=1&b=2" });
		assertTrue(cursor.moveToFirst());
		assertEquals("Site 3", cursor.getString(0));
		assertArrayEquals(png(3), cursor.getBlob(1));
		assertArrayEquals(Files.readAllBytes(icon.toPath()), cursor.getBlob(1));
		cursor.close();
		waitUntil("the new tile", () -> titlesOf(home.carousels).contains("Site 3"));
	}
}
