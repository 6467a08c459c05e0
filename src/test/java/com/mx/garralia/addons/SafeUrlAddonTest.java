package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A safe-URL add-on: found by its kind, it answers through its package's MainEx while its package is enabled. */
@RunWith(RobolectricTestRunner.class)
public class SafeUrlAddonTest {

	@Before
	public void setUp() {
		AddonPackages.startApp();
		AddonPackages.install("com.example.safecheck", "Safe check", 1, "1.0", "mx.addon", "safe_url_check");
		AddonPackages.install("com.example.weather", "Weather", 3, "1.3", "mx.addon", "tab_view");
	}

	@Test
	public void theCheckerOfTheKindAnswersThroughItsPackage() {
		ArrayList<Addon> checkers = AddonManager.getInstance().getAddonsByType("safe_url_check");
		assertEquals(1, checkers.size());
		MainExAddon checker = (MainExAddon) checkers.get(0);
		assertEquals("com.example.safecheck", checker.getPackageName());
		assertTrue(checker.getAddonInfo().isEnabled());
		assertTrue(checker.isSafeUrl("http://good.example/page"));
		assertFalse(checker.isSafeUrl("http://phish.bad/login"));
		assertEquals("http://safecheck.example/blocked", checker.getSafeFailUrl());
		assertEquals(1, AddonManager.getInstance().getAddonsByType("tab_view").size());
	}

	@Test
	public void aDisabledPackageSaysSo() {
		AddonPackages.app().getPackageManager().setApplicationEnabledSetting("com.example.safecheck",
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		AddonManager.getInstance().reload();
		assertFalse(AddonManager.getInstance().getAddonsByType("safe_url_check").get(0).getAddonInfo().isEnabled());
	}
}
