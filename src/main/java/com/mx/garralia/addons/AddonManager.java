package com.mx.garralia.addons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.AppBroadcaster;

import java.util.ArrayList;

/**
 * The installed add-ons, found through the PackageManager (packages whose meta-data declares
 * them, see AndroidAddon), and their ex-points. When the system adds, replaces or removes such a
 * package, the list is read again and the app's broadcasts com.mx.garralia.addon.PACKAGE_REMOVED
 * and PACKAGE_ADDED (extra "package") go out.
 */
public final class AddonManager {
	private static AddonManager instance;

	private final ArrayList<AndroidAddon> addons = new ArrayList<AndroidAddon>();
	private Context context;

	private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			onPackageChanged(intent);
		}
	};

	/** Reads the add-ons when first asked, and again when the app's context is another one. */
	public static synchronized AddonManager getInstance() {
		if (instance == null) {
			instance = new AddonManager();
		}
		if (instance.context != PreferenceManager2.getInstance().getContext()) {
			instance.reload();
		}
		return instance;
	}

	/** Reads the installed add-ons again, and follows the package changes of the app's context. */
	void reload() {
		Context ctx = PreferenceManager2.getInstance().getContext();
		if (ctx != context) {
			context = ctx;
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				ctx.registerReceiver(packageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				ctx.registerReceiver(packageReceiver, filter);
			}
		}
		addons.clear();
		for (PackageInfo info : ctx.getPackageManager().getInstalledPackages(
				PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES)) {
			if (AndroidAddon.isAddon(info)) {
				addons.add(new AndroidAddon(ctx, info));
			}
		}
	}

	/** A replaced package comes as removed (replacing) and then added: it is read again on the second. */
	void onPackageChanged(Intent intent) {
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
				&& Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			return;
		}
		String pkg = intent.getData().getSchemeSpecificPart();
		boolean had = find(pkg) != null;
		reload();
		if (had) {
			AppBroadcaster.getInstance().sendBroadcast(
					new Intent("com.mx.garralia.addon.PACKAGE_REMOVED").putExtra("package", pkg));
		}
		if (find(pkg) != null) {
			AppBroadcaster.getInstance().sendBroadcast(
					new Intent("com.mx.garralia.addon.PACKAGE_ADDED").putExtra("package", pkg));
		}
	}

	AndroidAddon find(String pkg) {
		for (AndroidAddon addon : addons) {
			if (addon.getPackageName().equals(pkg)) {
				return addon;
			}
		}
		return null;
	}

	/** The installed add-on of the package, null when there is none. */
	public Addon getAddon(String pkg) {
		return find(pkg);
	}

	ArrayList<Addon> getAddons() {
		return new ArrayList<Addon>(addons);
	}

	/** The add-ons of a kind; safe-URL checkers ("safe_url_check") come as MainExAddon. */
	public ArrayList<Addon> getAddonsByType(String type) {
		ArrayList<Addon> list = new ArrayList<Addon>();
		for (AndroidAddon addon : addons) {
			if (type.equals(addon.getType())) {
				if (type.equals("safe_url_check")) {
					MainExAddon checker = new MainExAddon();
					checker.addon = addon;
					list.add(checker);
				} else {
					list.add(addon);
				}
			}
		}
		return list;
	}

	/** The ex-points of all add-ons. */
	public ArrayList<AddonExPoint> getExPoints() {
		ArrayList<AddonExPoint> list = new ArrayList<AddonExPoint>();
		for (AndroidAddon addon : addons) {
			list.addAll(addon.points);
		}
		return list;
	}
}
