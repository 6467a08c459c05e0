/*
 * Holds a web view configuration, fills it from defaults, the app context and shared preferences,
 * and copies it onto a WebSettings object. The constructor sets defaults. init replaces the
 * storage paths, the cache size and the page cache capacity. loadPreferences overrides zoom,
 * plugin state, overview mode and reflow, and applySettings writes everything out. If init has not
 * run first, applySettings passes the three storage paths as null.
 */
package com.mx.garralia.multiplesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import com.mx.garralia.AppCacheManager;
import com.mx.garralia.CacheStorage;
import com.mx.garralia.CacheIndex;
import com.mx.util.ReflectException;
import com.mx.util.Reflect;

public class MxWebSettings implements WebSettingsConfigurator {

    private WebSettings.ZoomDensity defaultZoom;

    private WebSettings.PluginState pluginState;

    private boolean loadWithOverview;

    private boolean appCacheEnabled;

    private boolean databaseEnabled;

    private boolean domStorageEnabled;

    private boolean geolocationEnabled;

    private int pageCacheCapacity;

    private long appCacheMaxSize;

    private String appCachePath;

    private String databasePath;

    private String geolocationPath;

    private AppCacheManager cacheManager;

    public boolean reflowEnabled;

    public MxWebSettings() {
        defaultZoom = WebSettings.ZoomDensity.MEDIUM;
        pluginState = WebSettings.PluginState.ON_DEMAND;
        loadWithOverview = true;
        appCacheEnabled = true;
        databaseEnabled = true;
        domStorageEnabled = true;
        geolocationEnabled = true;
        // Replaced by the cache manager's maximum once init runs.
        appCacheMaxSize = Long.MAX_VALUE;
        pageCacheCapacity = 5;
        reflowEnabled = true;
    }

    @Override
    public void applySettings(WebSettings setting) {
        setting.setDefaultZoom(defaultZoom);
        setting.setPluginState(pluginState);
        setting.setDatabaseEnabled(databaseEnabled);
        setting.setDomStorageEnabled(domStorageEnabled);
        try {
            // Both hidden members are reached through reflection in one try block, so if setting
            // the field fails, the page cache capacity is not applied either. Failures are only
            // printed.
            Reflect.setFieldValue(WebSettings.class, setting, "mWorkersEnabled", true);
            Reflect.invokeMethod(WebSettings.class, setting, "setPageCacheCapacity", new Class[] {
                        int.class
                    }, new Object[] {
                        Integer.valueOf(pageCacheCapacity)
                    });
        } catch (ReflectException e) {
            e.printStackTrace();
        }

        setting.setGeolocationEnabled(geolocationEnabled);
        setting.setAppCacheEnabled(appCacheEnabled);
        setting.setAppCacheMaxSize(appCacheMaxSize);
        setting.setAppCachePath(appCachePath);
        // Cache mode is always LOAD_DEFAULT; no preference changes it.
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setDatabasePath(databasePath);
        setting.setLoadWithOverviewMode(loadWithOverview);
        setting.setGeolocationDatabasePath(geolocationPath);
    }

    @Override
    public final void init(Context context) {
        appCachePath = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
        cacheManager =
            new AppCacheManager(context, new CacheStorage(appCachePath),
                                new CacheIndex(appCachePath));
        // The cache manager is built over the same appcache directory that is given to
        // WebSettings, and its maximum size overrides the constructor's Long.MAX_VALUE.
        appCacheMaxSize = cacheManager.getMaxCacheSize();
        databasePath = context.getDir("databases", Context.MODE_PRIVATE).getPath();
        geolocationPath = context.getDir("geolocation", Context.MODE_PRIVATE).getPath();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in megabytes: a device reporting 24 keeps five cached pages, and one
        // reporting 16 or less keeps one.
        if (am.getMemoryClass() > 16) {
            pageCacheCapacity = 5;
        } else {
            pageCacheCapacity = 1;
        }
    }

    @Override
    public final void loadPreferences(SharedPreferences sharedpreferences) {
        // Any zoom string other than "far" or "medium" selects CLOSE, and a missing key falls back
        // to medium.
        String s = sharedpreferences.getString("default_zoom", "medium");
        if (s.equals("far")) {
            defaultZoom = WebSettings.ZoomDensity.FAR;
        } else if (s.equals("medium")) {
            defaultZoom = WebSettings.ZoomDensity.MEDIUM;
        } else {
            defaultZoom = WebSettings.ZoomDensity.CLOSE;
        }
        // Only "on" and "off" are matched; a missing key or any other value gives ON_DEMAND.
        s = sharedpreferences.getString("flash_controls", "demand");
        if (s.equals("on")) {
            pluginState = WebSettings.PluginState.ON;
        } else if (s.equals("off")) {
            pluginState = WebSettings.PluginState.OFF;
        } else {
            pluginState = WebSettings.PluginState.ON_DEMAND;
        }
        // The current field values serve as defaults, so a missing key keeps whatever the
        // constructor or an earlier call set.
        loadWithOverview = sharedpreferences.getBoolean("load_page", loadWithOverview);
        reflowEnabled = sharedpreferences.getBoolean("enable_auto_reflow", reflowEnabled);
    }

    /**
     * Null until init has run.
     */
    public final AppCacheManager getCacheManager() {
        return cacheManager;
    }

}
