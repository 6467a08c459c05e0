package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.mx.core.MxPopupMenu;
import com.mx.garralia.SyncFixture.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Add-on items in the browser's menus (the page's long-press menus, the address bar's menu) and their clicks. */
@RunWith(RobolectricTestRunner.class)
public class AddonMenuTest {
	private HostActivity host;

	@Before
	public void setUp() {
		AddonPackages.startApp();
		AddonPackages.install("com.example.translate", "Translate", 1, "1.0", "mx.addon", "c_menu",
				"mx.addon.c_menu_link", "Translate link", "mx.addon.c_menu_addr", "Translate page");
		AddonPackages.install("com.example.imagesearch", "Image search", 1, "1.0", "mx.addon", "c_menu",
				"mx.addon.c_menu_image", "Search image");
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	private static int idOf(String pkg, String key) {
		for (AddonExPoint point : AddonManager.getInstance().getExPoints()) {
			if (point.getAddon().getPackageName().equals(pkg) && point.getKey().equals(key)) {
				return point.getMenuId();
			}
		}
		throw new AssertionError(pkg + " has no " + key);
	}

	private MxPopupMenu menu() {
		return new MxPopupMenu(new FrameLayout(host), null, 400);
	}

	@Test
	public void eachMenuGetsTheItemsOfTheAddonsForIt() {
		int translateLink = idOf("com.example.translate", "c_menu_link");
		MxPopupMenu link = menu();
		AddonInstallerFactory.notifyContextMenu(link, "c_menu_link");
		assertNotNull(link.findItem(translateLink));
		assertNull(link.findItem(idOf("com.example.imagesearch", "c_menu_image")));

		MxPopupMenu image = menu();
		AddonInstallerFactory.notifyContextMenu(image, "c_menu_image");
		assertNotNull(image.findItem(idOf("com.example.imagesearch", "c_menu_image")));
		assertNull(image.findItem(idOf("com.example.translate", "c_menu_link")));

		MxPopupMenu address = menu();
		AddonMenuHelper.addMenuItems(address, "c_menu_addr");
		assertNotNull(address.findItem(idOf("com.example.translate", "c_menu_addr")));

		AddonPackages.remove("com.example.translate");
		MxPopupMenu after = menu();
		AddonInstallerFactory.notifyContextMenu(after, "c_menu_link");
		assertNull(after.findItem(translateLink));
	}

	@Test
	public void aClickReachesTheAddonWithWhatTheMenuWasOpenedOn() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("url", "http://page.example/a.html");
		params.put("from", "Browser");
		assertTrue(AddonInstallerFactory.notifyMenuItemClick(host, idOf("com.example.translate", "c_menu_link"), params));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals("com.mx.garralia.addon.MENU_CLICK", intent.getAction());
		assertEquals("com.example.translate", intent.getPackage());
		assertEquals("c_menu_link", intent.getStringExtra("key"));
		assertEquals("http://page.example/a.html", intent.getStringExtra("url"));
		assertEquals("Browser", intent.getStringExtra("from"));

		assertFalse(AddonInstallerFactory.notifyMenuItemClick(host, 0x7f080234, params));
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
