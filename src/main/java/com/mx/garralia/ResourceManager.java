/*
 * Keeps one shared instance that starts server configuration downloads and reacts when a
 * downloaded resource changes. loadConfig runs a DownloadTask that feeds a ServerConfigParser. The
 * parser stores paths and versions in PreferenceManager2 through saveVersion, then broadcasts
 * RES_DOWNLOAD, which onReceiveAction handles once register has subscribed it. register supplies
 * the Context that loadConfig, getResourcePath and the parser read, so it must run first.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.task.DownloadTask;
import com.mx.core.AppBroadcaster;
import com.mx.core.Skinnable;
import com.mx.core.TaskExecutor;
import com.mx.util.DebugLog;

import java.net.MalformedURLException;

public final class ResourceManager implements Skinnable {

	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		
		// Only RES_DOWNLOAD is handled. Its "resource" extra names the key and is trimmed before
		// comparison; "newnavigation" and any unlisted key cause no reload.
		if (intent.getAction().equals("com.mx.garralia.RES_DOWNLOAD")) {
            final String resources = intent.getStringExtra("resource");
            if (resources != null && !"".equals(resources)) {
            	String message = "onReceiveAction " + resources;
            	DebugLog.trace();
            	final String resource = resources.trim();
                if (!resource.equals("newnavigation")) {
                	if (resource.equals("special_ua_websites")) {
                		SpecialUaManager.getInstance().reload();
                	} else if (resource.equals("topsites")) {
                		UrlSuggestionProvider.reloadTopSites();
                	}
                }
            }
        }
	}
	
	private ResourceManager() {
		// default to silent .
		silent = true;
		configHandler = null;
	}

	private static ResourceManager resource_manager = null;

	public final void register(Context context) {
		this.context = context;
		AppBroadcaster.getInstance().register(
				"com.mx.garralia.RES_DOWNLOAD", this);
	}

	public static ResourceManager getInstance() {
		if (resource_manager == null) {
			resource_manager = new ResourceManager();
		}
		return resource_manager;
	}

	/**
	 * Writes the version under a language-qualified key and records that language; getLocalVersion
	 * trusts stored versions only while this language matches.
	 */
	static void saveVersion(String reskey, int version, String language) {
		PreferenceManager2.getInstance().putInt(
				"res." + reskey + "." + language + ".ver", version);
		PreferenceManager2.getInstance().putString(
				"res." + reskey + ".lang", language);
	}

	/**
	 * Returns -1 when no language is recorded or it differs, ignoring case. Otherwise it tries
	 * three keys in turn, e.g. for "topsites" and "en": "res.topsites.en.ver", then
	 * "res.topsitesen.ver", then "res.topsites.ver", the last defaulting to 0.
	 */
	public static int getLocalVersion(String resourceKey, String language) {
		int ver = -1;
		String lang = getLanguage(resourceKey);
		if (!TextUtils.isEmpty(lang) && lang.equalsIgnoreCase(language)) {
			ver = PreferenceManager2.getInstance().getInt("res." + resourceKey + "." + language + ".ver", -1);
			if (ver < 0) {
				ver = PreferenceManager2.getInstance().getInt("res." + resourceKey + language + ".ver", -1);
			}
			if (ver < 0) {
				ver = PreferenceManager2.getInstance().getInt("res."
						+ resourceKey + ".ver", 0);
			}
		}
		return ver;
	}

	public static String getLanguage(String resourceKey) {
		return PreferenceManager2.getInstance().getString("res." + resourceKey + ".lang", "");
	}

    public final void loadConfig(String configurationUri, boolean silentOption, String language) {
        silent = silentOption;
        ServerConfigParser handler = new ServerConfigParser(this, language);
        try {
            String message = "configUrl=" + configurationUri;
            DebugLog.trace();
            DownloadTask downloader = new DownloadTask(this.context, configurationUri, handler);
            TaskExecutor.getInstance().execute(downloader);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
    }

	/**
	 * Returns the local file path that ServerConfigParser.parseResource stored for this key, or
	 * null if none was stored.
	 */
	public final String getResourcePath(String resourceKey) {
		PreferenceManager2.getInstance().init(context);
		return PreferenceManager2.getInstance().getString("res." + resourceKey, null);
	}

	Context context;
	/**
	 * Set by each loadConfig call; parseVersion reads it to choose between a delayed prompt and a
	 * direct broadcast.
	 */
	boolean silent;
	ServerConfigParser configHandler;

}
