package com.mx.garralia.addons;

import static com.mx.garralia.addons.AddonPackages.app;
import static com.mx.garralia.addons.MarketList.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.mx.core.AppBroadcaster;
import com.mx.core.MxPopupMenu;
import com.mx.garralia.R;
import com.mx.garralia.SyncFixture.HostActivity;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.navigation.NavigationHelper;
import com.mx.garralia.preferences.PreferenceManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The installed add-ons (mx://addons/installed): the list, the long-press menu and the row button. */
@RunWith(RobolectricTestRunner.class)
public class AddonInstalledTest {
	private HostActivity host;
	private MxExistsAddonsClientView view;

	@Before
	public void setUp() throws Exception {
		host = AddonPackages.startWithWeatherUpdate("mx.addon", "tab_view", "mx.addon.main_view",
				"com.example.weather.WeatherView", "mx.addon.main_view.url", "mx://weather");
	}

	@After
	public void tearDown() {
		view.destroy();
	}

	private void open() {
		view = new MxExistsAddonsClientView(host, host);
		host.getViewManager().addTab(view, true);
		view.loadUrl("mx://addons/installed");
		AddonPackages.idle();
	}

	private View rowView(int position) {
		return view.adapter.getView(position, null, null);
	}

	private String title(int position) {
		return ((TextView) rowView(position).findViewById(R.id.addon_title)).getText().toString();
	}

	/** The long-press menu of the row, as the list fills it. */
	private MxPopupMenu menuFor(int position) {
		MxPopupMenu menu = new MxPopupMenu(view, view, 400);
		assertTrue(view.onCreateMxContextMenu(menu, view, new AdapterView.AdapterContextMenuInfo(rowView(position), position, position)));
		return menu;
	}

	private void choose(MxPopupMenu menu, int item) {
		view.onMxMenuItemClick(menu.findItem(item), null);
	}

	@Test
	public void listsTheInstalledAddons() throws Exception {
		AddonPackages.install("com.example.plainapp", "Plain app", 1, "1.0");
		open();
		assertEquals(1, view.adapter.getCount());
		assertEquals("Weather", title(0));
		assertEquals("1.3", ((TextView) rowView(0).findViewById(R.id.addon_version)).getText().toString());

		AddonPackages.install("com.example.notes", "Notes", 1, "1.0", "mx.addon", "c_menu", "mx.addon.c_menu_link", "Note it");
		assertEquals(2, view.adapter.getCount());
		AddonPackages.remove("com.example.weather");
		assertEquals(1, view.adapter.getCount());
		assertEquals("Notes", title(0));
	}

	@Test
	public void theMenuOpensTheAddon() throws Exception {
		MarketList.writeMarket("");
		open();
		MxPopupMenu menu = menuFor(0);
		assertNull(menu.findItem(R.id.addon_menu_update));
		assertNotNull(menu.findItem(R.id.addon_menu_quick_dial));
		choose(menu, R.id.addon_menu_open);
		assertEquals("[mx://weather in a new tab]", host.opened.toString());
	}

	@Test
	public void anAddonWithNothingToOpenCanNeitherBeOpenedNorPutOnQuickDial() throws Exception {
		AddonPackages.remove("com.example.weather");
		AddonPackages.install("com.example.safecheck", "Safe check", 1, "1.0", "mx.addon", "safe_url_check");
		open();
		MxPopupMenu menu = menuFor(0);
		assertNull(menu.findItem(R.id.addon_menu_open));
		assertNull(menu.findItem(R.id.addon_menu_quick_dial));
		assertEquals(View.GONE, rowView(0).findViewById(R.id.addon_action).getVisibility());
	}

	@Test
	public void theMenuUpdatesWhenTheMarketHasANewerVersion() throws Exception {
		open();
		choose(menuFor(0), R.id.addon_menu_update);
		assertEquals("Download started", ShadowToast.getTextOfLatestToast());
		Cursor c = app().getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "uri", "_data" },
				null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("http://market.example/weather-1.4.apk", c.getString(0));
		assertEquals(new File(PreferenceManager2.getInstance().downloadPath, "Weather1.4.apk").getPath(), c.getString(1));
		c.close();
	}

	@Test
	public void theMenuAddsToQuickDialOnce() throws Exception {
		open();
		choose(menuFor(0), R.id.addon_menu_quick_dial);
		assertEquals("Added to quick dial", ShadowToast.getTextOfLatestToast());
		assertTrue(NavigationHelper.isInQuickDial("com.example.weather"));
		choose(menuFor(0), R.id.addon_menu_quick_dial);
		assertEquals("Already in quick dial", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRowButtonOffersTheUpdateOnTheMessageBarAndOpensTheAddon() throws Exception {
		open();
		Button action = (Button) rowView(0).findViewById(R.id.addon_action);
		assertEquals("Update", action.getText().toString());
		action.performClick();
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent bar = sent.get(sent.size() - 1);
		assertEquals("com.mx.garralia.MX_MESSAGE_BAR", bar.getAction());
		assertEquals("com.mx.garralia.DOWNLOAD", bar.getStringExtra("pending_action"));
		assertEquals("broadcast", bar.getStringExtra("type"));
		assertEquals("http://market.example/weather-1.4.apk", bar.getStringExtra("url"));
		assertEquals("Weather 1.4", bar.getStringExtra("filename"));
		assertEquals("Update", bar.getStringExtra("cmdtext"));
		assertEquals("Weather 1.4 has a new version", bar.getStringExtra("message"));
		assertEquals("[mx://weather in a new tab]", host.opened.toString());

		// A new market list without the newer version: the button opens.
		MarketList.writeMarket("");
		AppBroadcaster.getInstance().sendBroadcast(new Intent("com.mx.garralia.RES_DOWNLOAD").putExtra("resource", "addons"));
		AddonPackages.idle();
		assertFalse(view.hasUpdate(view.adapter.getItem(0)));
		assertEquals("Open", ((Button) rowView(0).findViewById(R.id.addon_action)).getText().toString());
	}
}
