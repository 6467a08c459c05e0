package com.mx.garralia;

import android.app.Application;
import android.content.Context;

import com.mx.garralia.cloud.CloudManager;
import com.mx.garralia.history.HistoryDao;
import com.mx.garralia.navigation.PromotionManager;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.statistics.ActivationTracker;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.melberio.AccountManager;
import com.mx.trace.ExceptionHandler;

/**
 * The browser's Application: it keeps the app context for code that has no other, and init()
 * starts the app-wide services once the main window's start-up runs.
 */
public class MxBrowser extends Application {
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		ExceptionHandler.register(appContext);
	}

	/**
	 * Starts the settings, the environment, the server configuration (fetched in the background,
	 * with its update check), the search engines, statistics, the account manager (with the saved
	 * account's log-in), the cloud, the history's upkeep and the promotions. Runs once;
	 * later calls (a window made again) do nothing.
	 */
	public void init() {
		AppEnvironment env = AppEnvironment.getInstance();
		if (env.initialized) {
			return;
		}
		Context ctx = getApplicationContext();
		PreferenceManager2.getInstance().init(ctx);
		env.init(ctx);
		env.initialized = true;
		ResourceManager.getInstance().register(ctx);
		ResourceManager.getInstance().loadConfig(AppEnvironment.configUrl, true, AppEnvironment.systemLanguage());
		SearchEngineManager.getInstance().setContext(ctx);
		StatisticsManager.getInstance().init(ctx);
		// reports (sessions, daily statistics) go out when the user and the server allow collecting
		AppEnvironment.enabled = StatisticsManager.getInstance().isCollectEnabled();
		ActivationTracker.getInstance(ctx).sendActivation(ctx);
		AccountManager.getInstance().init(ctx, null, null);
		AccountManager.getInstance().autoLogin();
		CloudManager.getInstance().init(ctx);
		HistoryDao.startBackgroundTasks();
		PromotionManager.getInstance(ctx).fetchPromotions(ctx);
	}
}
