package com.mx.garralia.addons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.mx.garralia.TabInfo;

import java.util.ArrayList;

/**
 * An add-on APK installed on the device. Its application meta-data declares it: "mx.addon" gives
 * its kind, and each "mx.addon.<key>" one of its ex-points (see AddonExPoint). Its code runs in
 * the browser through its package context: views and objects of its classes.
 */
public class AndroidAddon extends Addon implements AddonEntry, AddonInstaller {
	static final String META = "mx.addon";

	private final Context context;
	private final PackageInfo info;
	private final String type;
	/** The main_view point, if any, comes first. */
	final ArrayList<AddonExPoint> points = new ArrayList<AddonExPoint>();
	private Context addonContext;
	private Bitmap icon;

	AndroidAddon(Context context, PackageInfo info) {
		this.context = context;
		this.info = info;
		Bundle meta = info.applicationInfo.metaData;
		type = meta.getString(META);
		for (String name : meta.keySet()) {
			if (!name.startsWith(META + ".") || name.indexOf('.', META.length() + 1) >= 0) {
				continue;
			}
			String key = name.substring(META.length() + 1);
			if (key.equals("main_view")) {
				points.add(0, new TabViewExPoint(this, meta.getString(name), meta.getString(name + ".url")));
			} else {
				points.add(new AddonExPoint(this, key, meta.getString(name)));
			}
		}
	}

	/** Whether the package's meta-data declares it an add-on. */
	static boolean isAddon(PackageInfo info) {
		return info.applicationInfo != null && info.applicationInfo.metaData != null
				&& info.applicationInfo.metaData.getString(META) != null;
	}

	String getType() {
		return type;
	}

	@Override
	public String getPackageName() {
		return info.packageName;
	}

	@Override
	public String getTitle() {
		return context.getPackageManager().getApplicationLabel(info.applicationInfo).toString();
	}

	/** The package's icon. */
	@Override
	public Bitmap getIcon() {
		if (icon == null) {
			Drawable d = context.getPackageManager().getApplicationIcon(info.applicationInfo);
			if (d instanceof BitmapDrawable) {
				icon = ((BitmapDrawable) d).getBitmap();
			} else {
				int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48;
				int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
				icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				d.setBounds(0, 0, w, h);
				d.draw(new Canvas(icon));
			}
		}
		return icon;
	}

	@Override
	public int getVersionCode() {
		return info.versionCode;
	}

	@Override
	public String getVersionName() {
		return info.versionName;
	}

	@Override
	public AddonInfo getAddonInfo() {
		return new AddonInfo(info);
	}

	@Override
	public AddonInfo getInfo() {
		return getAddonInfo();
	}

	/** The add-on's own context, with its code: null when the package is gone. */
	public Context getAddonContext() {
		if (addonContext == null) {
			try {
				addonContext = context.createPackageContext(getPackageName(),
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return addonContext;
	}

	/** A view of the add-on's class, made with its (Context) constructor in the add-on's context; null if that fails. */
	public View createView(String className) {
		try {
			Context c = getAddonContext();
			return (View) c.getClassLoader().loadClass(className).getConstructor(Context.class).newInstance(c);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** An object of the add-on's class, made with its no-argument constructor; null if that fails. */
	public Object createInstance(String className) {
		try {
			return getAddonContext().getClassLoader().loadClass(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private TabViewExPoint mainView() {
		return !points.isEmpty() && points.get(0) instanceof TabViewExPoint ? (TabViewExPoint) points.get(0) : null;
	}

	@Override
	public boolean canAddToNavigation() {
		return mainView() != null || context.getPackageManager().getLaunchIntentForPackage(getPackageName()) != null;
	}

	/**
	 * Opens the add-on's view at its address in a new tab (through the browser window when the
	 * context is not it), or else its launcher screen.
	 */
	@Override
	public void launch(Context from, Bundle extras) {
		TabViewExPoint view = mainView();
		if (view != null && from instanceof TabInfo) {
			((TabInfo) from).openUrl(view.getUrlPattern(), true);
			return;
		}
		Intent intent = view != null
				? new Intent(Intent.ACTION_VIEW, Uri.parse(view.getUrlPattern())).setClassName(from, "com.mx.garralia.MxBrowserActivity")
				: from.getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}

	@Override
	public void install(Activity activity, Bundle extras) {
		launch(activity, extras);
	}

	@Override
	public void start() {
		launch(context, null);
	}
}
