/*
 * Holds process-wide static settings: build and device facts, identifiers, locale, server URL
 * templates and the storage directory paths. The static fields start with defaults, and init,
 * called on the single instance from getInstance with an application Context, overwrites them.
 * Until init runs, the identifier and locale fields stay null and the directories keep their
 * hard-coded defaults. init reads package meta-data, preferences and the telephony and Wi-Fi
 * services, fills the URL placeholders, then picks an external-storage or app-private directory
 * layout and creates each folder. The other static helpers build request URLs and JSON from these
 * fields, so they rely on init having run first.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.util.DebugLog;
import com.mx.util.Md5Utils;
import com.mx.util.PrefsUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEnvironment {
	public static String appVersion;
	public static String releaseDate = "UNKNOWN";
	public static String revision = "";
	public static int versionCode = 0;
	public static String packageName;
	
	public final static int sdkInt = Build.VERSION.SDK_INT;
	public final static String osRelease = Build.VERSION.RELEASE;
	public final static String deviceModel = Build.MODEL;
	public final static String manufacturer = Build.MANUFACTURER;
	/**
	 * Same value as osRelease; buildActivationJson sends this field as "sv".
	 */
	public final static String osVersion = Build.VERSION.RELEASE;
	/**
	 * Set by resolveChannelId during init, which may fall back to "vendor" or to meta-data.
	 */
	public static String channelId = "UNKNOWN";
	/**
	 * Read from the "_channelid" meta-data with any leading "max" removed, or "vendor" when the
	 * package lookup fails.
	 */
	public static String channelIdMeta = "UNKNOWN";
	public static String language;
	public static String country;
	
	public static String deviceImei;
	public static String androidId;

	public static String simSerialNumber = "";
	public static String wifiMacAddress = "";
	public static String simOperator = "";

	/**
	 * Stays empty until deviceId() is first called, then keeps that value for the process even if
	 * deviceImei changes later.
	 */
	private static String deviceIdCache = "";

	public final static String placeholder = null;

	public static boolean enabled = false;
	
	private static AppEnvironment instance = null;
	
	/**
	 * Created on first call; init must then be given a Context before any method that uses
	 * appContext is called on it.
	 */
	public static AppEnvironment getInstance() {
		if (instance == null)
			instance = new AppEnvironment();
		return instance;
	}

	public static boolean debugMode = false;

	public static String schemePrefix = "mxa";
	
	/**
	 * Url for update configuration.
	 */
	public static String updateUrlCn = "http://mm.browser-cn.example/mxbrowser/update.jsp?source_type=%source_type%&channelid=%channelid%&revision=%revision%&version_code=%version_code%&language=%language%&country=%country%&update_version=1&imei=%imei%";
	/**
	 * Chosen by init instead of updateUrlCn whenever the locale language is set and is not "zh".
	 */
	public static String updateUrlCom = "http://mm.browser-global.example/mxbrowser/update.jsp?source_type=%source_type%&channelid=%channelid%&revision=%revision%&version_code=%version_code%&language=%language%&country=%country%&update_version=1&imei=%imei%";
	/**
	 * Before init this is the unfilled domestic template; init replaces it with the chosen
	 * template with its placeholders filled.
	 */
	public static String configUrl = updateUrlCn;
	private static String pendingUrl = null;

	/**
	 * URL for feedback
	 */
	public static String feedbackUrl = "http://mm.browser-cn.example/feedback/feedback.php";
	public static String feedbackListUrl = "http://mm.browser-cn.example/feedback/feedback-list.php";

	/**
	 * URL for error reporting.
	 */
	public static String bugReportUrl = "http://mm.browser-cn.example/bugcollect/bugreport.php";
	
	public static String skinNoMediaDir = "/sdcard/MxBrowser/Data/Skin/.nomedia/";
	public static String tempNoMediaDir = "/sdcard/MxBrowser/Temp/.nomedia/";

	/**
	 * Only a relative part here; init prefixes it with the internal files directory, so it becomes
	 * "<filesDir>/banners/". Each init call prepends that prefix again.
	 */
	public static String bannersDir = "/banners/";
	public static String dataDir = "/sdcard/MxBrowser/Data/"; // dir
	public static String skinDir = "/sdcard/MxBrowser/Data/Skin/"; // dir
	public static String downloadDir = "/sdcard/MxBrowser/Downloads/"; // dir
	public static String downloadCacheDir = "/sdcard/MxBrowser/Downloads/"; // dir
	public static String tempDir = "/sdcard/MxBrowser/Temp/"; // dir
	public static String statisticDir = "/sdcard/MxBrowser/Data/Statistic/"; // dir
	public static String crawlerDir = "/sdcard/MxBrowser/Data/Crawler/"; // dir
	public static String statisticsUiDir = "/sdcard/MxBrowser/Data/StatisticsUi/"; // dir
	public static String diySkinDir = "/sdcard/MxBrowser/diySKin/.nomedia/";
	public static String cloudDir = "/sdcard/MxBrowser/.Cloud/";
	/**
	 * Derived from the default cloudDir when the class loads; init recomputes it after it changes
	 * cloudDir.
	 */
	public static String tabsDir = cloudDir + "tabs/";
	public static String cloudFileDir = "/sdcard/MxBrowser/Downloads/cloudFile/";
	public static String diskDir = "/sdcard/MxBrowser/.Cloud/disk/";
	public static String readerDir = "/sdcard/MxBrowser/.reader/";
	public static String quickDialDir = "/sdcard/MXBrowser/.quickdial/";

	/**
	 * the internal filesDir, use context.getFilesDir() to get files path to
	 * init this field
	 */
	public static String filesDir = "";
	/**
	 * Replaced in init by the device_type string resource. isPhone, isTablet7 and isTablet10
	 * compare against it, and replaceUrlPlaceholders sends it as source_type.
	 */
	public static String deviceType = "phone";
	/** Whether the address menu also offers the WeChat items. */
	public static boolean extraMenuEnabled = false;

	/**
	 * init substitutes %imei% once. The token is then gone, so a later init call leaves the URL
	 * unchanged.
	 */
	public static String voteUrl = "http://mm.browser-cn.example/mxbrowser/vote.php?imei=%imei%";
	public static String voteStatusUrl = "http://mm.browser-cn.example/mxbrowser/vote.php?imei=%imei%&status=%status%";
	public static String quickDialUrlCn = "http://mm.browser-cn.example/quickdialext/getexturl.php";
	public static String quickDialUrlCom = "http://mm.browser-global.example/quickdialext/getexturl.php";
	/**
	 * Picked by language in init, together with configUrl.
	 */
	public static String quickDialUrl = quickDialUrlCn;


	private static final String tag = AppEnvironment.class.getSimpleName();

	/**
	 * os build information
	 */
	public static String deviceBuildInfo() {
		// Builds one line of "LABEL: value" pairs separated by ", ", e.g. "BOARD: x, BOOTLOADER:
		// y, ...". The labels are fixed strings, not taken from the Build field names.
		String info = "";
		info += "BOARD: " + Build.BOARD;
		info += ", BOOTLOADER: " + Build.BOOTLOADER;
		info += ", BRAND: " + Build.BRAND;
		info += ", CPU_ABI: " + Build.CPU_ABI;
		info += ", CPU_ABI2: " + Build.CPU_ABI2;
		info += ", DEVICE: " + Build.DEVICE;
		info += ", DISPLAY: " + Build.DISPLAY;
		info += ", FINGERPRINT: " + Build.FINGERPRINT;
		info += ", HARDWARE: " + Build.HARDWARE;
		info += ", HOST: " + Build.HOST;
		info += ", ID: " + Build.ID;
		info += ", MANUFACTURER: " + Build.MANUFACTURER;
		info += ", MODEL: " + Build.MODEL;
		info += ", PRODUCT: " + Build.PRODUCT;
		info += ", RADIO: " + Build.RADIO;
		info += ", RADITAGSO: " + Build.TAGS;
		info += ", TIME: " + Build.TIME;
		info += ", TYPE: " + Build.TYPE;
		info += ", USER: " + Build.USER;

		info += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
		info += ", VERSION.CODENAME: " + Build.VERSION.CODENAME;
		info += ", VERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL;
		info += ", VERSION.SDK: " + Build.VERSION.SDK;
		info += ", VERSION.SDK_INT: " + Build.VERSION.SDK_INT;
		return info;
	}

	public boolean initialized = false;

	public boolean checked = false;


	private Context appContext = null;


	/**
	 * Steps run in order inside one try block, so the first exception skips every later assignment
	 * and all directory creation, and those fields keep their defaults.
	 */
	public final void init(Context appContext) {
		this.appContext = appContext;
		try {
			// getWifiMacAddress yields "0" when no connection info or MAC is available; in that
			// case, with Wi-Fi off, the radio is switched on and straight back off.
			if(getWifiMacAddress().equals("0")) {
				WifiManager wifiManager = (WifiManager)this.appContext.getSystemService(Context.WIFI_SERVICE);
				if(!wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true);
					wifiManager.setWifiEnabled(false);
				}
			}
			channelId = resolveChannelId();
			channelIdMeta = readMetaOrDefault("_channelid");
			releaseDate = getMetaDataOrEmpty("releaseDate");
			revision = getRevision();
			appVersion = versionNameOf(this.appContext);			
			
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this.appContext);
			
			// Once a value is stored under "localimei", later launches reuse it and skip the
			// telephony lookup.
			String imei = preferences.getString("localimei", "");
			if (imei.equals("")) {				
				// getDeviceId may return null or empty; the fallback is the Wi-Fi MAC without
				// colons, or "0".
				imei = ((TelephonyManager)this.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if (imei == null || imei.equals("")) {
					imei = this.getWifiMacAddress();
				}
				// The "0" placeholder, empty values and the fixed 02:00:00:00:00:00 that newer
				// platforms give every app are never persisted, so the lookup is repeated on the
				// next launch.
				if (imei != null && !imei.equals("0") && !imei.equals("") && !imei.equals("020000000000")) {
					PrefsUtil.putString(preferences, "localimei", imei);
				}
			}
			deviceImei = imei;
			androidId = Settings.Secure.getString(this.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			versionCode = getVersionCode();
			packageName = this.appContext.getPackageName();
			// The same files directory is used below as the prefix of bannersDir.
			filesDir = this.appContext.getFilesDir().getAbsolutePath();
			language = languageOf(this.appContext);
			country = countryOf(this.appContext);

			DebugLog.debug();
			deviceType = this.appContext.getString(R.string.device_type);

			DebugLog.debug();
			wifiMacAddress = this.getWifiMacAddress();
			simOperator = ((TelephonyManager)this.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
			simSerialNumber = readSimSerial(this.appContext);
			// A null language or "zh" (including e.g. zh-TW) selects the domestic templates;
			// anything else, e.g. "en", selects the global ones.
			if (language != null && !language.equals("zh")) {
				configUrl = updateUrlCom;
				quickDialUrl = quickDialUrlCom;
			} else {
				configUrl = updateUrlCn;
				quickDialUrl = quickDialUrlCn;
			}
			// Every value used by the placeholders is assigned above, so this must stay after
			// those lines. If one of them is null, replaceAll throws and the catch at the end
			// skips the rest of init.
			configUrl = replaceUrlPlaceholders(configUrl);
			voteUrl = voteUrl.replaceAll("%imei%", deviceImei);
			voteStatusUrl = voteStatusUrl.replaceAll("%imei%", deviceImei);
			DebugLog.info();
			bannersDir = this.appContext.getFilesDir().getAbsolutePath() + bannersDir;
			ensureDir(bannersDir);
			String sdPath;

			// Without mounted external storage, every folder goes under /data/data/<package>, and
			// the data and temp folders use the context's private and cache directories.
			if (!BackgroundHelper.isSdCardMounted())
			{
				sdPath = "/data/data/" + this.appContext.getPackageName();
				dataDir = this.appContext.getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
				downloadCacheDir = Environment.getDownloadCacheDirectory()
						.getAbsolutePath();
				new File(downloadCacheDir);
				// Downloads go to the private "download" folder, and downloadDir shares that path.
				downloadCacheDir = sdPath + "/download";
				ensureDir(downloadCacheDir);
				downloadDir = downloadCacheDir;
				tempDir = this.appContext.getCacheDir().getAbsolutePath();
				skinDir = sdPath + "/files/Skin/";
				ensureDir(skinDir);
				statisticDir = sdPath + "/Data/Statistic/";
				ensureDir(statisticDir);
				statisticsUiDir = sdPath + "/Data/StatisticsUi/";
				ensureDir(statisticsUiDir);
				crawlerDir = sdPath + "/Data/Crawler/";
				ensureDir(crawlerDir);
				// In this layout the no-media folders nest under skinDir. For example, skinDir
				// "/data/data/pkg/files/Skin/" gives tempNoMediaDir
				// "/data/data/pkg/files/Skin/Temp/.nomedia/".
				skinNoMediaDir = skinDir + ".nomedia";
				ensureDir(skinNoMediaDir);
				tempNoMediaDir = skinDir + "Temp/.nomedia/";
				ensureDir(tempNoMediaDir);
				diySkinDir = skinDir + "diy/.nomedia";
				ensureDir(diySkinDir);

				cloudDir = sdPath + "/.Cloud/";
				ensureDir(cloudDir);
				tabsDir = cloudDir + "tabs/";
				ensureDir(tabsDir);
				cloudFileDir = cloudDir + "Downloads/cloudFile/";
				ensureDir(cloudFileDir);
				diskDir = cloudDir + "disk/";
				ensureDir(diskDir);
				readerDir = sdPath + "/.reader/";
				// ensureNomedia also creates readerDir itself through mkdirs. The doubled slash
				// from the trailing "/" is collapsed by File.
				ensureNomedia(readerDir);
				quickDialDir = sdPath + "/.quickdial/";
				ensureNomedia(quickDialDir);
			} else {

				sdPath = BackgroundHelper.getSdCardPath();
				dataDir = sdPath + "/MxBrowser/Data/";
				ensureDir(dataDir); 
				downloadCacheDir = sdPath + "/MxBrowser/Downloads/";
				// downloadDir keeps the fixed folder on external storage, while downloadCacheDir
				// is then replaced by the user's downloadPath setting, so the two can differ.
				downloadDir = downloadCacheDir;
				downloadCacheDir = PreferenceManager2.getInstance().downloadPath;
				ensureDir(downloadCacheDir);
				tempDir = sdPath + "/MxBrowser/Temp/";
				ensureDir(tempDir); 
				skinDir = sdPath + "/MxBrowser/Data/Skin/";
				ensureDir(skinDir); 
				statisticDir = sdPath + "/MxBrowser/Data/Statistic/";
				ensureDir(statisticDir); 
				statisticsUiDir = sdPath + "/MxBrowser/Data/StatisticsUi/";
				ensureDir(statisticsUiDir); 
				crawlerDir = sdPath + "/MxBrowser/Data/Crawler/";
				ensureDir(crawlerDir); 
				skinNoMediaDir = sdPath + "/MxBrowser/Data/Skin/.nomedia/";
				ensureDir(skinNoMediaDir);
				tempNoMediaDir = sdPath + "/MxBrowser/Temp/.nomedia/";
				ensureDir(tempNoMediaDir); 
				diySkinDir = sdPath + "/MxBrowser/diySKin/.nomedia/";
				ensureDir(diySkinDir);

				cloudDir = sdPath + "/MxBrowser/.Cloud/";
				ensureDir(cloudDir); 
				tabsDir = cloudDir + "tabs/";
				ensureDir(tabsDir); 
				cloudFileDir = sdPath + "/MxBrowser/Downloads/cloudFile/";
				ensureDir(cloudFileDir); 
				diskDir = sdPath + "/MxBrowser/.Cloud/disk/";
				ensureDir(diskDir); 
				readerDir = sdPath + "/MxBrowser/.reader/";
				ensureNomedia(readerDir); 
				// Unlike the other folders, this one sits directly under the storage root rather
				// than inside the app's folder.
				quickDialDir = sdPath + "/.quickdial/";
				ensureNomedia(quickDialDir);
			}
		} catch (Exception e) {
			// Any failure only prints a stack trace; fields not reached keep their previous
			// values.
			e.printStackTrace();
		}
	}

	/**
	 * True until init stores a Context, so callers can tell whether init has run.
	 */
	public final boolean isContextNull() {
		return this.appContext == null;
	}


	/**
	 * get device id
	 * @return deviceid
	 */
	public static String deviceId() {
		// MD5 hex of the IMEI bytes in the platform default charset, then
		// Integer.toHexString(30200), which is "75f8", then "0000". If this runs before init has
		// set deviceImei, getBytes throws on null.
		if (deviceIdCache.length() == 0) {
			deviceIdCache = Md5Utils.md5Hex(deviceImei.getBytes())
					+ Integer.toHexString(30200) + "0000";
		}
		return deviceIdCache;
	}

	/**
	 * normalize url
	 */
	public static String normalizeUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			url = "mx://home";
		} 
		else if (!(url.startsWith("http://") || url.startsWith("mx://") || url.startsWith("https://") || url.startsWith("ftp://") || url.startsWith("mms://") || url.startsWith("stp://") || url.startsWith("about:"))) {
			url = "http://" + url;
		}
		return url;
	}
	
	public final String cacheDirPath() {
		// Needs the Context from init; the returned path always ends with "/".
		return appContext.getCacheDir().getAbsolutePath() + "/";
	}
	
	public final String replaceUrlPlaceholders(String url) {
		// Each replaceAll treats its replacement as a regex replacement string, so a "$" or "\"
		// inside a value is interpreted rather than copied; only %aid% uses literal replace. The
		// last step also consumes the "=", so an unfilled "&foo=%foo%" becomes "&foo＝" with a
		// full-width sign. %swi% reads appContext, so init must have stored a Context.
		return url.replaceAll("%source_type%", deviceType)
				.replaceAll("%channelid%", channelId)
				.replaceAll("%revision%", revision)
				.replaceAll("%version_code%", "" + versionCode)
				.replaceAll("%language%", "" + language)
				.replaceAll("%country%", country)
				.replaceAll("%devices%", manufacturer)
				.replaceAll("%imei%", deviceImei)
				.replaceAll("%lan%", language)
				.replaceAll("%device_id%", deviceId())
				.replaceAll("%sdk_version%", "" + sdkInt)
				.replace("%aid%", androidId)
				.replaceAll("%swi%", (BackgroundHelper.isSwitchEnabled(appContext) ? "1" : "0"))
				.replaceAll("%devicetype%", (isTablet10() ? "1" : "0"))
				.replaceAll("=%[\\w]+%", "＝"); // blanks out any placeholder left unreplaced
	}
	
	public static boolean isPhone() {
		return deviceType.equals("phone");
	}

	public static boolean isTablet7() {
		return deviceType.equals("tablet7");
	}

	public static boolean isTablet10() {
		return deviceType.equals("tablet10");
	}

	/**
	 * mkdirs also creates any missing parent folders.
	 */
	private static void ensureDir(String dir) {
		File directory = new File(dir);
		if (!directory.exists())
			directory.mkdirs();
	}

	/**
	 * ensure a .nomedia directory under the given directory
	 * @param dir
	 */
	private static void ensureNomedia(String dir) {
		ensureDir(dir + "/.nomedia");
	}

	
	/**
	 * Returns the current user's cloud directory, creating it if needed.
	 * @return cloud directory path
	 */
	public static String getCloudPath()
	{
		String basePath = cloudDir;
		AccountManager.getInstance();
		// The user id is appended with no separator. cloudDir already ends in "/", so a user id of
		// 42 gives ".../.Cloud/42".
		String cloudPath = basePath + AccountManager.getCurrentUserId();
		
		AppEnvironment.getInstance();
		ensureDir(cloudPath);
		
		return cloudPath;
	}
	
	/**
	 * Resolve channel id via different ways.
	 */
	public final String resolveChannelId() 
	{
		// The channel is cached in preferences under "channelId". A blank or "vendor" value counts
		// as unresolved, so the lookup repeats on each launch until another value is stored.
		SharedPreferences localSettings = PreferenceManager.getDefaultSharedPreferences(appContext);
		String channel = localSettings.getString("channelId", "");
		if (channel == null || channel.trim().equals("") || channel.trim().equals("vendor")) 
		{		
			// An app that answers the channel action takes precedence over this package's own
			// "channelId" meta-data.
			channel = readChannelFromProvider(appContext);
			if (channel == null) 
			{
				channel = readMetaOrDefault("channelId");
			}
			// The result is stored even when it is "vendor", so the next launch tries again.
			PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("channelId", channel).commit();
		} 
		return channel;
	}
	
	/**
	 * Reads channel ID from the meta-data of an app answering the channel id action.
	 */
	private static String readChannelFromProvider(Context appContext) {
		// Only the first activity that answers the action is used, and its application's
		// "channel_id" meta-data is read, e.g. "max123" gives "123". Returns null when nothing
		// answers or when that key is absent.
		Intent channelClientIntent = new Intent(
				"com.mx.action.cooperation.mtk.provide.channelid");
		List<ResolveInfo> list = appContext.getPackageManager()
				.queryIntentActivities(channelClientIntent,
						PackageManager.GET_META_DATA);

		try {
			if (list.size() != 0) {
				
				Bundle metaData = list.get(0).activityInfo.applicationInfo.metaData;
				
				String channel = metaData
						.getString("channel_id");
		        
				if(channel != null){
					if(channel.startsWith("max")){
						channel = channel.substring(3); 
					}
				}
				return channel;
			}
		} catch (ClassCastException e) {
		}
		return null;
	}
	
	
	/**
	 * get meta data named meta_name, or "" if the package cannot be found
	 */
	private String getMetaDataOrEmpty(String meta_name) {
		// Returns "" only when the package lookup fails. A missing key still gives null, so
		// releaseDate can be null after init.
		try {
			return readMetaData(meta_name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public final String getLanguage() {
		return languageOf(appContext);
	}
	public static String languageOf(Context context) {
		// Uses the locale of the resource configuration, which can differ from the
		// Locale.getDefault() that systemLanguage reads.
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	
	private static String countryOf(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}
	
	public final String getCountry() {
		return countryOf(appContext);
	}
	
	public static String localeTagOf(Context context) {
		// The country is lowercased with English rules, e.g. "zh" and "CN" give "zh-cn". An empty
		// country gives something like "en-".
		return languageOf(context) + "-" + countryOf(context).toLowerCase(Locale.ENGLISH);
	}

	public final String getLocaleTag() {
		return localeTagOf(appContext);
	}
	/**
	 * get meta data named meta_name without a leading "max",
	 * or the default channel if the package cannot be found
	 */
	private String readMetaOrDefault(String meta_name) {
		// "vendor" is returned only when the package lookup fails. A missing key gives null.
		// resolveChannelId treats "vendor" as unresolved.
		try {
			String meta_val = readMetaData(meta_name);
			if(meta_val != null){
				if(meta_val.startsWith("max")){
					meta_val = meta_val.substring(3); 
				}
			}	
			return meta_val;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "vendor";
	}

	/**
	 * read meta data
	 * 
	 * @throws PackageManager.NameNotFoundException
	 */
	private String readMetaData(String meta_name)
			throws PackageManager.NameNotFoundException {
		// When the application declares no meta-data at all, metaData is null, and this throws
		// NullPointerException rather than NameNotFoundException; of the callers, only getRevision
		// catches that.
		return appContext
				.getPackageManager()
				.getApplicationInfo(appContext.getPackageName(),
						PackageManager.GET_META_DATA).metaData
				.getString(meta_name);
	}

	/**
	 * get revision
	 * 
	 * @return String revision
	 */
	private String getRevision() {
		try {
			return readMetaData("revision");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private int getVersionCode() {
		int code = 0;
		try {
			// Falls back to 0 on any failure.
			code = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(),
					PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
	
	/**
	 * @return The version name of current application.
	 */
	public final String getVersionName() {
		return versionNameOf(appContext);
	}
	
	public static String versionNameOf(Context context) {
		// Falls back to "1.0" on any failure, including a null context, but returns null if the
		// package sets no versionName.
		String version = "1.0";
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Get the language of system in its language code.
	 */
	public static String systemLanguage() {
		// Reads the JVM default locale, not the resource configuration.
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * get extra info of network access
	 */
	public final String getNetworkExtraInfo() {
		// Null when there is no active network; otherwise the platform's extra info, which can
		// itself be null.
		NetworkInfo networkInfo = ((ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if(networkInfo != null) {
			return networkInfo.getExtraInfo();
		}
		return null;
	}
	
	/**
	 * Check availability of network
	 */
	public final boolean isNetworkAvailable() {
		NetworkInfo networkInfo = ((ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// An active network counts as soon as it reports isAvailable.
		if(networkInfo != null && networkInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	public static String readSimSerial(Context context)
	{
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getSimSerialNumber();
	}
	
	public static boolean hasSimCard(Context context)
	{
		return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).hasIccCard();
	}
	
	public final String getWifiMacAddress()
	{
		// Colons are stripped, e.g. "aa:bb:cc:dd:ee:ff" gives "aabbccddeeff". "0" means no
		// connection info or no address.
		String mac = "0";		
		WifiInfo wifiInfo = ((WifiManager) appContext
				.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		if (wifiInfo != null) {
			mac = wifiInfo.getMacAddress();
			if (mac == null) {
				mac ="0" ;
			} else {
				mac = mac.replace(":", "");
			}
		}
		return mac;
	}

	/**
     * return feedback url
     */
    public static String getFeedbackUrl() {
            // Values are concatenated as they are; before init, deviceImei and language appear as
            // the text "null".
            return AppEnvironment.feedbackUrl + "?deviceid=" + deviceImei + "&lang=" + language;
    }

    /**
     * return feedback check url
     */
    public static String getFeedbackCheckUrl() {
	    return AppEnvironment.feedbackUrl + "?deviceid=" + deviceImei + "&action=check&lang=" + language;
    }

    /**
     * return feedback list url
     */
    public static String getFeedbackListUrl() {
            return AppEnvironment.feedbackListUrl + "?deviceid=" + deviceImei + "&action=get&lang=" + language;
    }
    
    /**
     * Check if current device requires always finish activity.
     */
	public static boolean isAlwaysFinishActivities(Context context) {
		// Reads the system setting, treating an unset value as 0, so only an explicit 1 counts.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
	}
	
    /**
     * Whether the system language is Chinese, excluding Taiwan.
     */
    public static boolean isChineseLocale() {
    	String language = systemLanguage();
    	// Uses the default locale, so zh_TW gives false while zh_CN and zh_HK give true.
    	return language.contains("zh") && !Locale.getDefault().getCountry().equals("TW");
    }
    
    /**
	 * prepare activation request data
	 * 
	 * @return JSONObject
	 */
    public static JSONObject buildActivationJson() {
		// Needs init to have run: getLocaleTag dereferences the stored Context outside any
		// handler. If a put fails, the partly filled object is still returned.
		JSONObject data = new JSONObject();
		try {

			data.put("l", AppEnvironment.getInstance().getLocaleTag());

			data.put("sv", osVersion);

			data.put("pn", AppEnvironment.channelId);

			// The device id comes from CloudUtils, not from deviceId() above.
			data.put("d", CloudUtils.getDeviceId());

			data.put("br", "");

			data.put("o", "");

			data.put("dt", "oc");

			data.put("browser", "");

			data.put("version", AppEnvironment.versionNameOf(AppEnvironment
					.getInstance().appContext));
			
			DebugLog.debug();
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		return data;
	}
}
