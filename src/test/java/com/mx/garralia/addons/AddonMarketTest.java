package com.mx.garralia.addons;

import static com.mx.garralia.addons.AddonPackages.app;
import static com.mx.garralia.addons.AddonPackages.idle;
import static com.mx.garralia.addons.MarketList.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.SyncFixture.HostActivity;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.download.DownloadProvider;
import com.mx.garralia.preferences.PreferenceManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The add-on market (mx://addons/market): the list with icons, installing and what an installed add-on does. */
@RunWith(RobolectricTestRunner.class)
public class AddonMarketTest {
	private static final byte[] APK = "PK weather add-on 1.3".getBytes();

	private AddonFileServer server;
	private HostActivity host;
	private MxAddonsListClientView view;

	@Before
	public void setUp() throws Exception {
		AddonPackages.startApp();
		Robolectric.setupContentProvider(DownloadProvider.class, "com.mx.garralia.kochavb.downloadprovider");
		new File(PreferenceManager2.getInstance().downloadPath).mkdirs();
		server = new AddonFileServer();
		MarketList.writeMarket(
				row("com.example.weather", "Weather", 3, "1.3", server.putIcon("/icons/weather.png", 0x3366cc),
						server.put("/apk/weather.apk", APK))
				+ row("com.example.notes", "Notes", 1, "1.0", server.putIcon("/icons/notes.png", 0xcc9933),
						server.base + "/apk/notes.apk"));
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (view != null) {
			view.destroy();
		}
		server.stop();
	}

	/** The market page as the browser opens it: loaded at its address, its list read once the page is idle. */
	private void open() {
		view = new MxAddonsListClientView(host, host);
		host.getViewManager().addTab(view, true);
		view.loadUrl("mx://addons/market");
		idle();
		view.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.listView.layout(0, 0, 480, 800);
	}

	private View rowView(int position) {
		return view.adapter.getView(position, null, view.listView);
	}

	private void tap(int position) {
		view.listView.performItemClick(rowView(position), position, position);
	}

	private static Cursor downloads() {
		return app().getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "uri", "_data", "status" },
				null, null, "_id");
	}

	/** Waits until the first download is done (status 200), then runs what its end posted. */
	private static void waitForDownload() throws InterruptedException {
		int status = 0;
		for (int i = 0; i < 1000 && status != 200; i++) {
			Thread.sleep(10);
			Cursor c = downloads();
			c.moveToFirst();
			status = c.getInt(2);
			c.close();
		}
		assertEquals(200, status);
		idle();
	}

	@Test
	public void theMarketListsTheServersAddonsWithTheirIcons() throws Exception {
		open();
		assertEquals(2, view.adapter.getCount());
		assertEquals(100, view.mLoadingProgress);
		View weather = rowView(0);
		assertEquals("Weather", ((TextView) weather.findViewById(R.id.addon_title)).getText().toString());
		assertEquals("1.3", ((TextView) weather.findViewById(R.id.addon_version)).getText().toString());
		assertEquals("Notes", ((TextView) rowView(1).findViewById(R.id.addon_title)).getText().toString());

		for (int i = 0; i < 500 && view.adapter.icons.size() < 2; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(2, view.adapter.icons.size());
		assertNotNull(((ImageView) rowView(0).findViewById(R.id.addon_icon)).getDrawable());
		assertNotNull(((ImageView) rowView(1).findViewById(R.id.addon_icon)).getDrawable());
	}

	@Test
	public void tappingANotInstalledAddonDownloadsItAndStartsTheInstaller() throws Exception {
		open();
		tap(0);
		assertEquals("Download started", ShadowToast.getTextOfLatestToast());
		File apk = new File(PreferenceManager2.getInstance().downloadPath, "Weather1.3.apk");
		Cursor c = downloads();
		assertTrue(c.moveToFirst());
		assertEquals(server.base + "/apk/weather.apk", c.getString(0));
		assertEquals(apk.getPath(), c.getString(1));
		c.close();

		waitForDownload();
		Intent installer = shadowOf(host).getNextStartedActivity();
		assertNotNull(installer);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void anInstalledAddonAtTheSameVersionOpensTheInstalledPage() throws Exception {
		AddonPackages.install("com.example.weather", "Weather", 3, "1.3", "mx.addon", "tab_view");
		open();
		tap(0);
		assertEquals("[32836]", host.commands.toString());
		Cursor c = downloads();
		assertEquals(0, c.getCount());
		c.close();
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void theRowButtonInstallsUpdatesOrSaysInstalled() throws Exception {
		AddonPackages.install("com.example.weather", "Weather", 2, "1.2", "mx.addon", "tab_view");
		open();
		Button weather = (Button) rowView(0).findViewById(R.id.addon_action);
		assertEquals("Update", weather.getText().toString());
		assertTrue(weather.isEnabled());
		Button notes = (Button) rowView(1).findViewById(R.id.addon_action);
		assertEquals("Install", notes.getText().toString());

		AddonPackages.install("com.example.weather", "Weather", 3, "1.3", "mx.addon", "tab_view");
		weather = (Button) rowView(0).findViewById(R.id.addon_action);
		assertEquals("Installed", weather.getText().toString());
		assertFalse(weather.isEnabled());

		notes.performClick();
		Cursor c = downloads();
		assertTrue(c.moveToFirst());
		assertEquals(server.base + "/apk/notes.apk", c.getString(0));
		c.close();
	}

	@Test
	public void aDownloadedApkGoesStraightToTheInstaller() throws Exception {
		File apk = new File(PreferenceManager2.getInstance().downloadPath, "Weather1.3.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(APK);
		out.close();
		open();
		tap(0);
		Intent installer = shadowOf(host).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());
		Cursor c = downloads();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void withoutAListThePageEndsEmpty() throws Exception {
		PreferenceManager2.getInstance().putString("res.addons", new File(app().getFilesDir(), "none.xml").getPath());
		open();
		assertEquals(0, view.adapter.getCount());
		assertEquals(100, view.mLoadingProgress);
		assertEquals(View.VISIBLE, ((FrameLayout) view.getChildAt(0)).findViewById(R.id.addons_empty).getVisibility());
	}
}
