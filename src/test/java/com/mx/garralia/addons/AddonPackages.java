package com.mx.garralia.addons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.mx.core.AppBroadcaster;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.SyncFixture.HostActivity;
import com.mx.garralia.download.DownloadProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Add-on packages put on and taken off the device as the system does it (Robolectric's
 * PackageManager, then the package broadcast).
 */
public final class AddonPackages {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs a package whose application meta-data holds the pairs (name, value); null pairs: no meta-data. */
	public static void install(String pkg, String label, int versionCode, String versionName, String... meta) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		if (meta.length > 0) {
			info.applicationInfo.metaData = new Bundle();
			for (int i = 0; i < meta.length; i += 2) {
				info.applicationInfo.metaData.putString(meta[i], meta[i + 1]);
			}
		}
		shadowOf(app().getPackageManager()).installPackage(info);
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		idle();
	}

	public static void remove(String pkg) {
		shadowOf(app().getPackageManager()).removePackage(pkg);
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		idle();
	}

	/** The app as start-up leaves it: broadcasts and settings with the app's context. */
	static void startApp() {
		AppBroadcaster.getInstance().init(app());
		// the device's ids, as a phone gives them and an earlier launch saved them
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("localimei", "860000000000001").commit();
		AppEnvironment.getInstance().initialized = false; // each test is a new launch of the app
		((MxBrowser) app()).init();
	}

	/** The app started with Weather 1.3 installed (with these meta-data pairs) and 1.4 on the market; a host. */
	static HostActivity startWithWeatherUpdate(String... meta) throws Exception {
		startApp();
		Robolectric.setupContentProvider(DownloadProvider.class, "com.mx.garralia.kochavb.downloadprovider");
		MarketList.writeMarket(MarketList.row("com.example.weather", "Weather", 4, "1.4", "",
				"http://market.example/weather-1.4.apk"));
		install("com.example.weather", "Weather", 3, "1.3", meta);
		return Robolectric.buildActivity(HostActivity.class).setup().get();
	}
}
