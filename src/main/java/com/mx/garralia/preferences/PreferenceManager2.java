package com.mx.garralia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Observable;

/**
 * The app's settings over the default SharedPreferences. The settings that views read often are
 * kept in public fields, reloaded on every change, and each change is passed on to the observers
 * with the changed key as the argument.
 */
public class PreferenceManager2 extends Observable implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static PreferenceManager2 instance;

	private Context context;
	private SharedPreferences prefs;

	public boolean nightMode;
	public boolean incognito;
	public boolean tabSyncEnabled;
	public boolean coverLayerEnabled;
	public boolean useAlternateBackground;
	public boolean sideToolbarEnabled;
	public boolean hintEnabled;
	public boolean volumeKeyPaging;
	public boolean updateCheckDefault = true;
	public int sideToolbarHeight;
	public int landscapeX;
	public int landscapeY;
	public int portraitX;
	public int portraitY;
	public String downloadPath;
	public String saveDirectory;

	public static synchronized PreferenceManager2 getInstance() {
		if (instance == null) {
			instance = new PreferenceManager2();
		}
		return instance;
	}

	public void init(Context ctx) {
		setContext(ctx);
	}

	public void setContext(Context ctx) {
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		load();
	}

	public Context getContext() {
		return context;
	}

	public SharedPreferences getPreferences() {
		return prefs;
	}

	private void load() {
		nightMode = prefs.getBoolean("nightmode", false);
		incognito = prefs.getBoolean("incognito", false);
		tabSyncEnabled = prefs.getBoolean("tab_sync", true);
		coverLayerEnabled = prefs.getBoolean("cover_layer", true);
		useAlternateBackground = prefs.getBoolean("alternate_background", false);
		sideToolbarEnabled = prefs.getBoolean("page_updown_sidetoolbar", false);
		hintEnabled = prefs.getBoolean("hint", true);
		volumeKeyPaging = prefs.getBoolean("volume_key_paging", false);
		sideToolbarHeight = prefs.getInt("page_updown_sidetoolbar_height", -1);
		landscapeX = prefs.getInt("page_landscape_updown_x", -1);
		landscapeY = prefs.getInt("page_landscape_updown_y", -1);
		portraitX = prefs.getInt("page_updown_x", -1);
		portraitY = prefs.getInt("page_updown_y", -1);
		String sdDownloads = android.os.Environment.getExternalStorageDirectory() + "/MxBrowser/Downloads/";
		downloadPath = prefs.getString("download_path", sdDownloads);
		saveDirectory = downloadPath;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		load();
		setChanged();
		notifyObservers(key);
	}

	/** The view class that shows web pages. */
	public String getWebClientViewClass() {
		return "com.mx.garralia.multiplesdk.MxWebClientView";
	}

	public boolean isReadModeEnabled() {
		return prefs.getBoolean("read_mode", true);
	}

	public boolean isSslWarningEnabled() {
		return prefs.getBoolean("ssl_warning", true);
	}

	public boolean isShowNotification() {
		return prefs.getBoolean("show_notification", true);
	}

	public boolean isPushNotifyEnabled() {
		return prefs.getBoolean("push_notify", true);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
