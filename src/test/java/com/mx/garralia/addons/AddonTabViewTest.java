package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.weather.WeatherView;
import com.mx.garralia.ClientViewRegistry;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserClientView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An add-on's main_view point: its address opens its view in a tab, until its package goes. */
@RunWith(RobolectricTestRunner.class)
public class AddonTabViewTest {
	private MxBrowserActivity activity;

	@Before
	public void setUp() {
		AddonPackages.startApp();
		activity = Robolectric.buildActivity(MxBrowserActivity.class).get();
	}

	private static void installWeather() {
		AddonPackages.install("com.example.weather", "Weather", 3, "1.3", "mx.addon", "tab_view",
				"mx.addon.main_view", "com.example.weather.WeatherView", "mx.addon.main_view.url", "mx://weather");
	}

	private static void assertWeatherTab(MxBrowserClientView view) {
		assertTrue(view instanceof TabViewExPoint$BrowserClientViewWrapper);
		assertTrue(view.getChildAt(0) instanceof WeatherView);
		assertEquals("com.example.weather", view.getChildAt(0).getContext().getPackageName());
		assertEquals("Weather today", view.getTitle());
	}

	@Test
	public void theAddressOfAnInstalledAddonOpensItsView() {
		installWeather();
		ClientViewRegistry.initialize(activity);
		assertWeatherTab(ClientViewRegistry.getInstance().createClientView("mx://weather/today"));

		AddonPackages.remove("com.example.weather");
		assertNull(ClientViewRegistry.getInstance().createClientView("mx://weather/today"));
	}

	@Test
	public void anAddonInstalledLaterGetsItsAddressToo() {
		ClientViewRegistry.initialize(activity);
		assertNull(ClientViewRegistry.getInstance().createClientView("mx://weather"));
		installWeather();
		assertWeatherTab(ClientViewRegistry.getInstance().createClientView("mx://weather"));
	}
}
