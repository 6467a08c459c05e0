/*
 * Manages the signed-in account: it holds the current user in static state, logs in with a
 * password or a social id through a background task, and keeps saved users and an auto-login
 * record in SharedPreferences "user_prefs". loginWithAccount and loginSns check their input, pick
 * region URLs from the saved users' domain, and start an AccountTask. requestPasswordLogin and
 * requestSnsLogin fill session and pendingUser. applyLoginResult and saveLoginState then promote
 * pendingUser to currentUser, set MAXAUTH cookies and save the record. queryUserInfo fills profile
 * fields and starts online-time reporting. init must run first, because context, paths and URLs
 * come from it.
 */
package com.mx.melberio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.net.HttpJsonClient;
import com.mx.core.AppBroadcaster;
import com.mx.core.CoreHelper;
import com.mx.util.AesCipher;
import com.mx.util.DebugLog;
import com.mx.util.LoginValidator;
import com.mx.garralia.net.NetworkUtils;
import com.mx.util.PrefsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountManager {

	/**
	 * Database name given to anonymous users. init may replace it, and hasCustomDbName records
	 * whether it did.
	 */
	private static String defaultDbName = "mxbrowser_default.db";

	/**
	 * Prefix for per-user database names, which are built as prefix + "USER" + userId + ".db". For
	 * example, user id 42 with the default prefix gives "mxbrowser_USER42.db".
	 */
	private static String dbPrefix = "mxbrowser_";

	/**
	 * Shared by every caller through the static getters. It starts anonymous, and isAnonymousUser
	 * judges that by the account text "anonymous" alone.
	 */
	static UserInfo currentUser = new UserInfo("", "anonymous", "",
			defaultDbName, "", "", "", "", "", "", "", "", "", "", "", "", "");

	/**
	 * Saved accounts. loadSavedUsers fills it, queryUserInfo appends to it and saveUsers writes it
	 * out. Region-domain and password lookups search it by account.
	 */
	private ArrayList<UserInfo> users = new ArrayList<UserInfo>();

	/**
	 * Endpoint URLs that updateServerUrls rebuilds for one region. They are static, so switching
	 * region for one login changes them for every later request.
	 */
	private static String loginUrl;
	private static String avatarUploadUrl;
	private static String profileUrl;
	private static String modifyUrl;
	/**
	 * Set only inside requestSnsLogin, always from the app language rather than a saved domain.
	 */
	private static String snsLoginUrl;
	private static String onlineUrl;
	private static String syncUrl;

	/**
	 * Set in init from the package name. The legacy-file checks build their paths from it.
	 */
	private static String userDataDir;
	private static String avatarDir;

	/**
	 * The most recently started login task. cancelLogin cancels this one.
	 */
	private AsyncTask<String, Integer, Integer> loginTask;

	private static AccountManager manager;
	private Context context;
	private AccountErrorListener errorListener;
	OnAccountStatusListener listener;

	/**
	 * Holds result, key, userId and regionDomain from the last successful login reply.
	 * buildEncryptedKey, queryUserInfo and reportOnlineTime read it. It is created in the
	 * constructor and emptied by logout and by login failures 102 and 103.
	 */
	static LoginSession session = null;
	/**
	 * Built by the request methods on a successful reply and later promoted to currentUser.
	 * queryUserInfo writes profile fields into it.
	 */
	static UserInfo pendingUser = null;

	/**
	 * When true, autoLogin skips reloading the saved record and uses currentUser as it stands.
	 */
	private boolean hasCustomDbName = false;

	/**
	 * loginWithAccount resets this to false. While it is true, saveLoginState writes nothing.
	 */
	static boolean cancelled = false;
	/**
	 * Set only when a login with reason 1 is applied, and cleared by logout.
	 */
	static boolean loggedIn = false;

	// 多线程处理
	private Timer timer;
	/**
	 * Task currently on the timer. scheduleOnlineTask replaces it and logout cancels it.
	 */
	private OnlineTimeTask onlineTimeTask;
	/**
	 * Created on the first successful profile query. logout unregisters it.
	 */
	private OnlineStatusReceiver onlineStatusReceiver;

	/**
	 * The session is created here, so static request methods can write into it once getInstance
	 * has run.
	 */
	private AccountManager() {

		session = new LoginSession();
	}

	/**
	 * Forwards the login reason code to the status listener, if one is set.
	 */
	void dispatchLoginResult(int reason) {
		if (null != listener) {
			listener.onLoginFinished(reason);
		}
	}

	/**
	 * Reason 1 is success: it promotes pendingUser, marks the app logged in, sets the cookie on
	 * both regional domains and saves the auto-login record. Reasons 102 and 103 drop the session
	 * and blank the current user. Any other code leaves state as it is.
	 */
	void applyLoginResult(int reason) {
		if (1 == reason) {
			loggedIn = true;
			// pendingUser is read without a null check, so reason 1 must arrive only after a
			// request method has filled it. The account-change broadcast goes out only when the
			// user id differs, so listeners switch databases only on a real account switch.
			if (!pendingUser.userId.equals(currentUser.userId)) {
				currentUser = pendingUser;
				sendAccountChangeBroadcast(currentUser.dbName);
			}
			// Also assigned when the id is unchanged, so a re-login of the same user picks up the
			// fresh maxauth, key and domain.
			currentUser = pendingUser;
			String maxauth = pendingUser.maxauth;
			String msg = "maxauth = " + maxauth;
			DebugLog.log();
			// max-age 31104000 seconds is 360 days (31104000 / 86400). The same value is set again
			// for the second regional domain.
			String cookie = "MAXAUTH=" + maxauth
					+ "; max-age=31104000; domain=.browser-cn.example;";
			CookieManager.getInstance().setCookie("http://browser-cn.example", cookie);
			cookie = "MAXAUTH=" + maxauth
					+ "; domain=.browser-com.example;max-age=31104000";
			CookieManager.getInstance().setCookie("http://browser-com.example", cookie);
			// Persisting here lets autoLogin replay this login on the next start.
			saveAutoLogin(currentUser);
		} else if (107 != reason && (102 == reason || 103 == reason)) {
			session.clear();
			if (!isAnonymousUser(currentUser)) {
				// 重置为匿名用户
				currentUser.userId = "";
				currentUser.account = "anonymous";
				currentUser.password = "";
				currentUser.dbName = "";
				currentUser.nickname = "";
				currentUser.maxauth = "";
				currentUser.avatarUrl = "";
				currentUser.updateTime = "";
				currentUser.point = "";
				currentUser.grade = "";
				currentUser.onlineTime = "";
				currentUser.deviceId = "";
				currentUser.hashKey = "";
				currentUser.domain = "";
				currentUser.snsId = "";
				currentUser.snsType = "";
				currentUser.snsKey = "";
			}
		}
	}

	/**
	 * Writes the auto-login record unless the cancelled flag is set. On reason 1 it first promotes
	 * pendingUser. On any other reason it rewrites the existing currentUser record unchanged.
	 */
	void saveLoginState(int reason) {
		if (!cancelled) {
			if (1 == reason) {
				currentUser = pendingUser;
			}
			saveAutoLogin(currentUser);
		}
	}

	/**
	 * Forwards the profile-query reason code to the status listener, if one is set.
	 */
	void dispatchUserInfoResult(int reason) {
		if (null != listener) {
			listener.onUserInfoFinished(reason);
		}
	}

	/** Passes a login step (30-35, see AccountTask) to the listener. */
	static void updateStatus(AccountManager manager, int status) {
		if (null != manager.listener) {
			manager.listener.onStatusChanged(status);
		}
	}

	/**
	 * Must run before either login method, which otherwise throw IllegalStateException, and before
	 * anything that reads context or the paths. Null arguments keep the current prefix and default
	 * name. A non-null default name turns on hasCustomDbName, which makes autoLogin skip the saved
	 * record.
	 */
	public void init(Context context, String defaultDBName, String prefix) {
		this.context = context;
		if (prefix != null)
			dbPrefix = prefix;
		if (defaultDBName != null) {
			defaultDbName = defaultDBName;
			hasCustomDbName = true;
		} else {
			hasCustomDbName = false;
		}
		AppBroadcaster.getInstance().init(this.context);
		ProfileClient.getInstance().init(context);

		// The existence checks use this literal path while the reads go through openFileInput, so
		// both must name the app's files directory.
		userDataDir = "/data/data/" + context.getPackageName() + "/files/";
		avatarDir = userDataDir + "avatar/";

		CoreHelper.init();
		CoreHelper.post(new CoreInitCallback(this));

		// A null region chooses the region from the app language.
		updateServerUrls(null);
	}

	/**
	 * The status listener also serves as the error listener; the assignment compiles because its
	 * type is an AccountErrorListener. A later setErrorListener call redirects only errors.
	 */
	public void setListener(OnAccountStatusListener listener) {
		this.listener = listener;
		this.errorListener = listener;
	}

	public void setErrorListener(AccountErrorListener listener) {
		this.errorListener = listener;
	}

	/**
	 * Created lazily on first use. Creating it also creates the static session.
	 */
	public static AccountManager getInstance() {
		if (manager == null) {
			manager = new AccountManager();
		}
		return manager;
	}

	/**
	 * A null region gives "cn" when the language contains "zh" and "com" otherwise. Any other
	 * value, such as a region_domain from a login reply, is inserted into each host name as it
	 * stands.
	 */
	private static void updateServerUrls(String regionDomain) {

		if (null == regionDomain)
			regionDomain = AppEnvironment.language.contains("zh") ? "cn" : "com";

		loginUrl = "https://login-u.browser-" + regionDomain + ".example/v2/login";

		avatarUploadUrl = "https://profile-api.user.browser-" + regionDomain
				+ ".example/uploadavatar";

		profileUrl = "https://profile.user.browser-" + regionDomain + ".example/mx3/query";

		modifyUrl = "https://profile-api.user.browser-" + regionDomain + ".example/modify";

		onlineUrl = "https://online.user.browser-" + regionDomain + ".example/set";

		syncUrl = "http://bookmark.sync.browser-" + regionDomain + ".example";

	}

	/**
	 * Returns the live shared object, so changes made by callers alter the current user for
	 * everyone.
	 */
	public static UserInfo getCurrentUser() {
		return currentUser;
	}

	public static String getAvatarDir() {
		return avatarDir;
	}

	public static String getSyncUrl() {
		return syncUrl;
	}

	/**
	 * Reports a reason code to the error listener, if one is set. Codes seen here are 15 for no
	 * network and 61 for missing social parameters, plus the LoginValidator codes.
	 */
	void notifyError(int reason) {
		if (null != errorListener) {
			errorListener.onError(reason);
		}
	}

	/**
	 * A new AccountTask is built for each login, because an AsyncTask can be executed only once.
	 */
	private AsyncTask<String, Integer, Integer> createLoginTask() {
		return new AccountTask(this);
	}

	/**
	 * params are the social id, type and key, then an optional account and an optional nickname,
	 * as requestSnsLogin reads them. It reports 15 when offline and 61 when any of the first three
	 * is empty.
	 */
	public void loginSns(String... params) {

		if (null == context)
			throw new IllegalStateException(
					"you must call init() method first, before you call this method!");

		if (!NetworkUtils.isConnected(context)) {
			notifyError(15);
		} else if (params.length < 3 || TextUtils.isEmpty(params[0])
				|| TextUtils.isEmpty(params[1]) || TextUtils.isEmpty(params[2])) {
			notifyError(61);
		} else {
			// 查找相关数据中是否有用户所在域的数据
			// 第四个参数为邮箱账号
			if (params.length > 4 && !TextUtils.isEmpty(params[3])) {

				String domain = findRegionDomain(params[3]);
				if (null != domain) {
					String msg = "该用户所在域为:" + domain;
					DebugLog.info();
					updateServerUrls(domain);
				} else {
					DebugLog.info();
					updateServerUrls(null);
				}
			}

			loginTask = createLoginTask();
			if (null != loginTask) {
				// The task receives the same params, which reach requestSnsLogin.
				loginTask.execute(params);
			}
		}
	}

	/**
	 * Clears the cancelled flag, then proceeds only when LoginValidator returns 14. Any other
	 * value is reported as the error.
	 */
	public void loginWithAccount(String account, String password) {

		if (null == context)
			throw new IllegalStateException(
					"you must call init() method first, before you call this method!");

		cancelled = false;
		int reason = LoginValidator.validate(account, password);

		if (reason != 14) {
			notifyError(reason);
		} else if (!NetworkUtils.isConnected(context)) {
			notifyError(15);
		} else {

			// 查找相关数据中是否有用户所在域的数据

			String domain = findRegionDomain(account);
			if (null != domain) {
				String msg = "该用户所在域为:" + domain;
				DebugLog.info();
				updateServerUrls(domain);
			} else {
				DebugLog.info();
				updateServerUrls(null);
			}

			loginTask = createLoginTask();
			if (null != loginTask)
				loginTask.execute(account, password);
		}
	}

	/**
	 * Reloads the saved record unless a custom default name was given, then replays the login.
	 * Anonymous users cause nothing. A non-empty dbName without the prefix is rebuilt: "old.db"
	 * for user id 7 becomes "mxbrowser_USER7.db".
	 */
	public void autoLogin() {
		if (!hasCustomDbName)
			currentUser = readAutoLoginUser();
		// user and currentUser are the same object here, so the dbName rewrite below is seen
		// through both.
		UserInfo user = currentUser;

		String msg = "autoLogin sOnlineUser = " + currentUser.account
				+ " user = " + user.account;

		DebugLog.verbose();
		if (!isAnonymousUser(user)) {
			if ((!TextUtils.isEmpty(currentUser.dbName))
					&& !currentUser.dbName.startsWith(dbPrefix)) {
				currentUser.dbName = dbPrefix + "USER" + currentUser.userId
						+ ".db";
			}
			msg = "autoLogin sOnlineUser = " + currentUser.account;
			DebugLog.verbose();

			// An empty snsId means a password account; otherwise the stored social id, type, key
			// and account are replayed.
			if (TextUtils.isEmpty(user.snsId)) {
				loginWithAccount(user.account, user.password);
			} else {
				loginSns(user.snsId, user.snsType, user.snsKey, user.account);
			}
		}
	}

	/**
	 * Replaces currentUser with the saved record on every call. The anonymous default
	 * "mxbrowser_default.db" already starts with "mxbrowser_" and is kept. A default without the
	 * prefix and an empty id becomes prefix + "USER.db".
	 */
	public String getUserDbName() {
		currentUser = readAutoLoginUser();
		UserInfo user = currentUser;

		if (!user.dbName.startsWith(dbPrefix)) {
			currentUser.dbName = dbPrefix + "USER" + currentUser.userId + ".db";
		}
		return user.dbName;
	}

	/**
	 * The anonymous user is set before broadcasting, so receivers get the default database name
	 * and an empty user id. The cookies are then overwritten with a negative max-age and purged as
	 * expired. The saved anonymous record stops autoLogin from replaying the old account.
	 */
	public void logout() {

		currentUser = createAnonymousUser();
		sendAccountChangeBroadcast(currentUser.dbName);

		// 登出后续处理
		session.clear();
		loggedIn = false;

		CookieManager.getInstance().setCookie("http://browser-cn.example",
				"MAXAUTH=; domain=.browser-cn.example;max-age=-31104000");
		CookieManager.getInstance().setCookie("http://browser-com.example",
				"MAXAUTH=; domain=.browser-com.example;max-age=-31104000");
		// The purge touches the cookie database, and a disk I/O error there is only printed, so
		// logout still finishes.
		try {
			CookieManager.getInstance().removeExpiredCookie();
		} catch (SQLiteDiskIOException e) {
			e.printStackTrace();
		}

		saveAutoLogin(createAnonymousUser());

		// The timer object itself is kept for the next login. Only the receiver and the current
		// task are stopped.
		if (null != onlineStatusReceiver) {
			OnlineTimeTask.reset();
			AppBroadcaster.getInstance().unregisterReceiver(onlineStatusReceiver);
		}

		if (null != onlineTimeTask)
			onlineTimeTask.cancel();

	}

	/**
	 * Moves a legacy users.dat into preferences, then parses the stored list. Returns true only
	 * when every entry parses, and false when nothing is stored or decoding fails.
	 */
	final boolean loadSavedUsers() {
		boolean result = false;

		File dat = new File(userDataDir + "users.dat");
		if (dat.exists()) {
			try {

				FileInputStream stream = context.openFileInput("users.dat");
				InputStreamReader reader = new InputStreamReader(stream);
				// available() is taken as the whole file size, and the file is read in one call.
				if (stream.available() != 0) {
					char[] buff = new char[stream.available()];
					reader.read(buff);
					reader.close();
					String data = new String(buff);
					// 转移文件到SharedPreferences
					savePref("user_prefs", "user_data", data);
					dat.delete();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String data;
		int version = 0;

		try {
			data = readPref("user_prefs", "user_data");

			if (null == data)
				return result;

			// The first character is the format version. A non-digit such as "{" leaves version 0,
			// meaning plain JSON.
			String temp = data.substring(0, 1);
			if (null == temp)
				return result;
			try {
				version = Integer.valueOf(temp);
			} catch (NumberFormatException e) {
			}
			String body = null;
			if (version != 0) {
				if (version > 0) {
					data = data.substring(1, data.length());
					try {
						// On a decode failure it removes any legacy file still present and returns
						// false, leaving the list untouched.
						body = unscrambleText(data);
					} catch (Throwable e) {
						dat.delete();
						return result;
					}
				}
			} else {
				body = data;
			}

			// Expected shape: {"users":[[{...}],[{...}]]}, with each user wrapped in a one-element
			// array, as serializeUsers writes it.
			JSONObject json = new JSONObject(body);
			JSONArray outer = json.getJSONArray("users");
			int length = outer.length();

			// Cleared only after the outer JSON parsed. If a later entry throws, the list keeps
			// the entries read so far and false is returned.
			users.clear();
			for (int i = 0; i < length; i++) {
				JSONArray inner = outer.getJSONArray(i);
				JSONObject obj = inner.getJSONObject(0);

				UserInfo user = parseUser(obj, version);

				users.add(user);
			}
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the decoded JSON text of the auto-login record. It returns null when the record is
	 * missing or cannot be unscrambled. Unlike readAutoLoginUser, it does not migrate a legacy
	 * auto.dat.
	 */
	public static String readAutoLoginData(final Context ctx) {
		String data;
		int version;

		SharedPreferences prefs = ctx.getSharedPreferences("user_prefs",
				Context.MODE_PRIVATE);
		data = prefs.getString("auto_login", null);

		if (null != data) {
			version = getDataVersion(data);
			data = decodeStoredData(data, version);
		} else {
			data = null;
		}

		return data;
	}

	/**
	 * Version 0 returns the text unchanged. A positive version drops the leading digit and
	 * unscrambles the rest, returning null if that throws.
	 */
	private static String decodeStoredData(String d, final int version) {
		String data = null;
		if (version != 0) {
			if (version > 0) {
				String temp = d.substring(1, d.length());
				try {
					data = unscrambleText(temp);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} else {
			data = d;
		}
		return data;
	}

	/**
	 * Reads the leading digit of a non-empty string: "1..." gives 1, while "{..." fails to parse
	 * and gives 0.
	 */
	private static int getDataVersion(final String data) {
		String temp = data.substring(0, 1);
		int version = 0;
		try {
			version = Integer.valueOf(temp);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	/**
	 * Returns null when the key is absent, which callers treat as nothing saved.
	 */
	private String readPref(String name, String key) {
		SharedPreferences prefs = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}

	/**
	 * org.json getString throws for a missing key, so each key read here is required except
	 * DeviceId, which falls back to "", and Maxauth, which is read only when version exceeds 1.
	 * Key names, including "Domian", must match userToJson.
	 */
	private static UserInfo parseUser(JSONObject obj, final int version)
			throws JSONException {
		UserInfo user = new UserInfo();

		String tmp = obj.getString("UserID");
		if (tmp != null)
			user.userId = obj.getString("UserID");
		tmp = obj.getString("Account");
		if (tmp != null)
			user.account = obj.getString("Account");
		tmp = obj.getString("Password");
		if (tmp != null)
			user.password = obj.getString("Password");
		tmp = obj.getString("AvatarURL");
		if (tmp != null)
			user.avatarUrl = obj.getString("AvatarURL");
		tmp = obj.getString("dbname");
		if (tmp != null)
			user.dbName = obj.getString("dbname");
		if (version > 1) {
			tmp = obj.getString("Maxauth");
			if (tmp != null)
				user.maxauth = obj.getString("Maxauth");
		}
		tmp = obj.getString("Nickname");
		if (tmp != null)
			user.nickname = obj.getString("Nickname");
		tmp = obj.getString("UpdateTime");
		if (tmp != null)
			user.updateTime = obj.getString("UpdateTime");
		tmp = obj.getString("Point");
		if (tmp != null)
			user.point = obj.getString("Point");
		tmp = obj.getString("Grade");
		if (tmp != null)
			user.grade = obj.getString("Grade");
		tmp = obj.getString("OnlineTime");
		if (tmp != null)
			user.onlineTime = obj.getString("OnlineTime");
		tmp = null;
		try {
			tmp = obj.getString("DeviceId");
		} catch (JSONException e) {
			e.printStackTrace();
			tmp = "";
		}
		if (tmp != null)
			user.deviceId = tmp;
		tmp = obj.getString("HashKey");
		if (tmp != null)
			user.hashKey = obj.getString("HashKey");
		tmp = obj.getString("Domian");
		if (tmp != null)
			user.domain = obj.getString("Domian");
		tmp = obj.getString("sns_id");
		if (tmp != null)
			user.snsId = obj.getString("sns_id");
		tmp = obj.getString("sns_type");
		if (tmp != null)
			user.snsType = obj.getString("sns_type");
		tmp = obj.getString("sns_key");
		if (tmp != null)
			user.snsKey = obj.getString("sns_key");
		return user;
	}

	/**
	 * Returns 61 for missing arguments, the server's result code when it is not 1, 1 on success
	 * with a non-empty maxauth, and -1 otherwise, including when any exception occurs. On success
	 * it fills session and a fresh pendingUser and switches the URLs to the returned region.
	 */
	static int requestSnsLogin(String deviceId, String... params) {

		int reason = -1;
		try {
			if (3 > params.length || TextUtils.isEmpty(params[0])
					|| TextUtils.isEmpty(params[1]) || TextUtils.isEmpty(params[2])) {
				reason = 61;
			} else {

				String domain = AppEnvironment.getInstance().getLanguage()
						.contains("zh") ? "cn" : "com";

				snsLoginUrl = "https://sns.user.browser-" + domain + ".example/v1/sns/login";

				JSONObject obj = new JSONObject();
				obj.put("sns_id", params[0]);
				// sns_type must be integer text. Otherwise the NumberFormatException is caught and
				// -1 is returned.
				obj.put("sns_type", Integer.valueOf(params[1]));
				obj.put("sns_key", params[2]);
				obj.put("app", AppEnvironment.schemePrefix);
				obj.put("ver", AppEnvironment.appVersion);
				obj.put("device", deviceId);
				obj.put("product_type", AppEnvironment.getInstance().getLanguage()
						.contains("zh") ? "zh-cn" : "intl");

				// The header "ENC:0" marks the body as plain JSON for decodeResponse-style
				// framing. The whole frame is then Base64-encoded and sent as the form field
				// "data".
				String data = "ENC:0\r\n\r\n" + obj.toString();
				byte[] d = Base64.encode(data.getBytes(), Base64.NO_WRAP);
				data = "data=" + URLEncoder.encode(new String(d));
				HttpClient client = new HttpClient();
				client.setContentType("application/x-www-form-urlencoded");
				HttpResponse response = client.post(snsLoginUrl, data);
				InputStream stream = response.getEntity().getContent();
				StringBuffer buff = new StringBuffer();
				int c;
				while ((c = stream.read()) != -1) {
					buff.append((char) c);
				}
				// read() yields 0 to 255, stored as a char and cast back here, which restores each
				// byte. For example, 200 becomes char 200 and then byte -56, which is 0xC8.
				byte[] rawData = new byte[buff.length()];
				for (int i = 0; i < buff.length(); i++) {
					rawData[i] = (byte) buff.charAt(i);
				}

				String responseStr = decodeResponse(rawData);
				if (null != responseStr) {
					JSONObject reply = new JSONObject(responseStr);
					session.result = reply.getString("result");
					if (null != session.result) {
						int code = Integer.valueOf(session.result);
						if (1 != code) {
							reason = code;
						} else {
							session.key = reply.getString("key");
							session.userId = reply.getString("user_id");
							session.regionDomain = reply.getString("region_domain");

							updateServerUrls(session.regionDomain);

							// Either branch makes a new object, so the previous pendingUser, which
							// may be currentUser, is not altered.
							if (pendingUser == null)
								pendingUser = new UserInfo();
							else
								pendingUser = createAnonymousUser();

							if (3 < params.length && !TextUtils.isEmpty(params[3]))
								pendingUser.account = params[3];
							pendingUser.snsId = params[0];
							pendingUser.snsType = params[1];
							pendingUser.snsKey = params[2];

							// The nickname is taken only when exactly five params are given.
							if (5 == params.length && !TextUtils.isEmpty(params[4]))
								pendingUser.nickname = params[4];

							pendingUser.userId = session.userId;
							pendingUser.dbName = dbPrefix + "USER" + pendingUser.userId
									+ ".db";
							pendingUser.maxauth = reply.getString("maxauth");
							pendingUser.domain = reply.getString("region_domain");
							pendingUser.hashKey = reply.getString("key");
							pendingUser.deviceId = deviceId;
							// A reply with result 1 but an empty maxauth still returns -1.
							if (!pendingUser.maxauth.equals("")) {
								reason = 1;
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			String msg = "url=" + snsLoginUrl;
			DebugLog.log();
			e.printStackTrace();
		} catch (Exception e) {
			String msg = "url=" + snsLoginUrl;
			DebugLog.log();
			e.printStackTrace();
		}
		return reason;
	}

	/**
	 * Sends the SHA-256 hex of the password with app, version, device and product type. It returns
	 * the same codes as requestSnsLogin. The entered password is kept on pendingUser, so autoLogin
	 * can pass it back through here to be hashed again.
	 */
	static int requestPasswordLogin(String account, String password,
			String deviceId) {

		int reason = -1;
		try {
			JSONObject obj = new JSONObject();

			String pwd = digest(password.getBytes(), "SHA-256");

			obj.put("account", account);
			obj.put("password", pwd);
			obj.put("app", AppEnvironment.schemePrefix);
			obj.put("ver", AppEnvironment.appVersion);
			obj.put("device", deviceId);
			obj.put("product_type", AppEnvironment.language.contains("zh") ? "zh-cn"
					: "intl");

			HttpJsonClient client = new HttpJsonClient();
			client.setContentType("application/json");
			String responseStr = client.post(loginUrl, obj.toString(), 3);
			JSONObject reply;
			// An empty reply becomes an empty object, whose missing "result" throws and leaves -1.
			if (TextUtils.isEmpty(responseStr)) {
				reply = new JSONObject();
			} else {
				reply = new JSONObject(responseStr);

			}
			session.result = reply.getString("result");
			if (null != session.result) {
				int code = Integer.valueOf(session.result);
				if (1 != code) {
					reason = code;
				} else {

					session.key = reply.getString("key");
					session.userId = reply.getString("user_id");
					session.regionDomain = reply.getString("region_domain");
					updateServerUrls(session.regionDomain);

					if (pendingUser == null)
						pendingUser = new UserInfo();
					else
						// 设置为匿名用户
						pendingUser = createAnonymousUser();

					pendingUser.password = password;
					pendingUser.account = account;

					pendingUser.userId = session.userId;
					pendingUser.dbName = dbPrefix + "USER" + pendingUser.userId
							+ ".db";
					pendingUser.maxauth = reply.getString("maxauth");
					pendingUser.domain = reply.getString("region_domain");
					pendingUser.hashKey = reply.getString("key");
					pendingUser.deviceId = deviceId;

					if (!pendingUser.maxauth.equals("")) {
						reason = 1;
					}
				}
			}

		} catch (Exception e) {
			String msg = "url=" + loginUrl;
			DebugLog.log();
			e.printStackTrace();
		}
		return reason;
	}

	/**
	 * Moves a legacy auto.dat into preferences, then decodes the saved record. It never returns
	 * null: a missing, empty or unparsable record, or one lacking a user id or account, yields a
	 * fresh anonymous user.
	 */
	private UserInfo readAutoLoginUser() {
		UserInfo user;

		File dat = new File(userDataDir + "auto.dat");
		if (dat.exists()) {
			try {
				FileInputStream stream = context.openFileInput("auto.dat");
				InputStreamReader reader = new InputStreamReader(stream);
				if (stream.available() != 0) {
					char[] buff = new char[stream.available()];
					reader.read(buff);
					reader.close();
					String data = new String(buff);
					// 转移文件到SharedPreferences
					savePref("user_prefs", "auto_login", data);
					dat.delete();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String data;

		try {
			data = readPref("user_prefs", "auto_login");
			if (null == data)
				return createAnonymousUser();

			int version = getDataVersion(data);
			data = decodeStoredData(data, version);

			if (null == data || data.length() <= 0)
				return createAnonymousUser();

			JSONObject obj = new JSONObject(data);
			user = parseUser(obj, version);

			boolean success = (null != user && !TextUtils.isEmpty(user.userId)
					&& !TextUtils.isEmpty(user.account));
			if (!success) {
				user = createAnonymousUser();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			user = createAnonymousUser();
		}
		return user;
	}

	/**
	 * Only account and dbName are set here. The other fields keep UserInfo's defaults.
	 */
	private static UserInfo createAnonymousUser() {
		UserInfo user = new UserInfo();
		user.account = "anonymous";
		user.dbName = defaultDbName;
		return user;
	}

	private static boolean isAnonymousUser(UserInfo user) {
		return user.account.equals("anonymous");
	}

	/**
	 * Sends the image file at path for the current user, keyed by its id and hash key. It returns
	 * the "avatar_link" from the reply, or the raw response text when that field cannot be read.
	 */
	public static String uploadAvatar(String path) {
		String id = currentUser.userId;
		String key = currentUser.hashKey;
		String app = AppEnvironment.schemePrefix;
		String ver = String.valueOf(AppEnvironment.versionCode);
		String device = AppEnvironment.deviceId();

		return uploadAvatarRequest(path, id, key, app, device);
	}

	/**
	 * The image goes in as a base64 data URI. If building the encrypted key fails, the form is
	 * still posted without the "key" field.
	 */
	private static String uploadAvatarRequest(String path, String id, String key,
			String app, String device) {

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("app", app));
		pairs.add(new BasicNameValuePair("avatar_file", "data:image/png;base64,"
				+ HttpClient.encodeFile(path)));
		pairs.add(new BasicNameValuePair("device", device));
		pairs.add(new BasicNameValuePair("hashkey", key));
		pairs.add(new BasicNameValuePair("uid", id));

		try {
			pairs.add(new BasicNameValuePair("key", buildEncryptedKey()));

		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = HttpClient.postForm(avatarUploadUrl, pairs);

		String msg = "uploadAvatar=" + result + ",id=" + id;
		DebugLog.log();

		try {
			JSONObject reply = new JSONObject(result);
			result = reply.getString("avatar_link");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Needs a logged-in session whose userId is integer text; otherwise Integer.valueOf throws to
	 * the caller. The JSON is encrypted with AesCipher and Base64-encoded without line wraps.
	 */
	private static String buildEncryptedKey() throws Exception {
		JSONObject json = new JSONObject();
		json.put("user_id", Integer.valueOf(session.userId));
		json.put("hashkey", session.key);
		json.put("app", AppEnvironment.schemePrefix);
		json.put("device", AppEnvironment.deviceId());
		byte[] d = AesCipher.encrypt(json.toString(), "YOUR_ENCRYPTION_KEY");
		return new String(Base64.encode(d, Base64.NO_WRAP));
	}

	/**
	 * Sets the current user's avatar to link. It returns the reply's "code", or the raw response
	 * text when that field cannot be read.
	 */
	public static String modifyAvatar(String link) {
		String id = currentUser.userId;
		String key = currentUser.hashKey;
		String app = AppEnvironment.schemePrefix;
		String ver = String.valueOf(AppEnvironment.versionCode);
		String device = AppEnvironment.deviceId();

		return modifyAvatarRequest(link, id, key, app, device);
	}

	private static String modifyAvatarRequest(String link, String id, String key,
			String app, String device) {

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("app", app));
		pairs.add(new BasicNameValuePair("device", device));
		pairs.add(new BasicNameValuePair("hashkey", key));
		pairs.add(new BasicNameValuePair("uid", id));

		try {
			pairs.add(new BasicNameValuePair("key", buildEncryptedKey()));

		} catch (Exception e) {
			e.printStackTrace();
		}

		pairs.add(new BasicNameValuePair("avatar_link", link));

		String result = HttpClient.postForm(modifyUrl, pairs);

		String msg = "modifyAvatar=" + result + ",id=" + id;
		DebugLog.log();

		try {
			JSONObject reply = new JSONObject(result);
			result = reply.getString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isCurrentAnonymous() {
		return isAnonymousUser(currentUser);
	}

	/**
	 * Returns 23 for an empty link, a failed fetch or an undecodable image. It returns 22 once a
	 * bitmap is decoded, even if writing the file then fails.
	 */
	static int downloadAvatar(String link) {

		if (null != link && link.length() > 0) {
			try {
				InputStream stream;
				Bitmap bitmap;

				URLConnection connect = new URL(link).openConnection();
				connect.connect();
				stream = connect.getInputStream();
				bitmap = BitmapFactory.decodeStream(stream);
				stream.close();

				// 判断网络图片是否下载成功
				if (null != bitmap) {
					try {
						File mkdir = new File(avatarDir);
						if (!mkdir.exists())
							mkdir.mkdirs();
						String ext;
						// Takes the extension after the last dot of avatarUrl, so "face.jpg" gives
						// ".jpg". With no dot, substring(-1) throws and ".png" is used.
						try {
							ext = currentUser.avatarUrl.substring(
									currentUser.avatarUrl.lastIndexOf("."),
									currentUser.avatarUrl.length());
						} catch (Exception e) {
							e.printStackTrace();
							ext = ".png";
						}
						String avatarPath = currentUser.getAvatarPath();
						DebugLog.info();
						File file = new File(avatarPath);
						// Any existing avatar file is replaced rather than appended to.
						if (file.exists())
							file.delete();
						file.createNewFile();
						FileOutputStream out;
						try {
							out = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							out = null;
						}
						// ".jpg" and ".jpeg" are saved as JPEG, and every other extension as PNG,
						// both at quality 100.
						if (ext.equals(".jpg") || ext.equals(".jpeg"))
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						else
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						try {
							out.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return 22;
					} catch (Exception e) {
						e.printStackTrace();
						return 22;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return 23;
	}

	/**
	 * Returns the lowercase hex digest, two digits per byte. Byte 0x0A becomes "0a" through
	 * padding, and -1 masks to 255, giving "ff". A null or empty algorithm means MD5, and an
	 * unknown one returns null.
	 */
	private static String digest(byte[] plainText, String algorithm) {
		String cipherText = null;

		try {
			if (null == algorithm || algorithm.equals(""))
				algorithm = "MD5";
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(plainText);
			byte[] abs = md.digest();
			cipherText = "";
			for (int i = 0; i < abs.length; i++) {
				int v = abs[i] & 0xff;
				String str = Integer.toHexString(v);
				if (1 == str.length())
					cipherText += "0";
				cipherText += str;
			}
		} catch (NoSuchAlgorithmException e) {
			cipherText = null;
		}
		return cipherText;
	}

	/**
	 * Version "1" tells loadSavedUsers to unscramble the rest.
	 */
	final void saveUsers() {
		String data = serializeUsers();
		data = "1" + encodeData(data);
		savePref("user_prefs", "user_data", data);
	}

	private void savePref(String name, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		PrefsUtil.putString(prefs, key, value);
	}

	/**
	 * Each user is wrapped in a one-element array to match how loadSavedUsers reads entries. It
	 * returns null if JSON building fails.
	 */
	private String serializeUsers() {
		String data = null;
		try {
			JSONObject json = new JSONObject();
			JSONArray outer = new JSONArray();
			int size = users.size();
			for (int i = 0; i < size; i++) {
				JSONArray inner = new JSONArray();
				inner.put(userToJson(users.get(i)));
				outer.put(inner);
			}
			json.put("users", outer);
			data = json.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Base64-encodes, reverses and block-scrambles the text. unscrambleText undoes these steps in
	 * reverse order.
	 */
	private static String encodeData(final String body) {
		byte[] data = body.getBytes();
		String d = new String(Base64.encode(data, Base64.NO_WRAP));
		StringBuffer buffer = new StringBuffer(d);
		buffer = buffer.reverse();
		String temp = new String(buffer);
		temp = scrambleText(temp);
		return temp;
	}

	/**
	 * Cuts the longest prefix whose length divides by four into four equal blocks, emits them in
	 * the order 2, 3, 1, 0, then appends the leftover characters. For example, "ABCDEFGHIJ" has
	 * blocks AB CD EF GH with "IJ" left over, giving "EFGHCDABIJ".
	 */
	private static String scrambleText(final String text) {
		int[] order = { 2, 3, 1, 0 };
		String buffer = "";
		String temp;
		int base = text.length() / order.length;
		int diff = text.length() % order.length;
		temp = text.substring(0, text.length() - diff);
		String remain = text.substring(text.length() - diff, text.length());
		for (int i = 0; i < order.length; i++) {
			buffer += temp.substring(order[i] * base, (order[i] + 1) * base);
		}
		buffer += remain;
		return buffer;
	}

	/**
	 * The order {3,2,0,1} inverts scrambleText. "EFGHCDABIJ" has blocks EF GH CD AB, and picking
	 * 3, 2, 0, 1 restores "ABCDEFGH" before "IJ" is appended. The text is then reversed and
	 * Base64-decoded, and invalid Base64 throws to the caller.
	 */
	private static String unscrambleText(final String text) {
		int[] order = { 3, 2, 0, 1 };
		String buffer = "";
		String temp;
		int base = text.length() / order.length;
		int diff = text.length() % order.length;
		temp = text.substring(0, text.length() - diff);
		String remain = text.substring(text.length() - diff, text.length());
		for (int i = 0; i < order.length; i++) {
			buffer += temp.substring(order[i] * base, (order[i] + 1) * base);
		}
		buffer += remain;

		StringBuffer b = new StringBuffer(buffer);

		b = b.reverse();
		String data = new String(b);
		byte[] d = Base64.decode(data, Base64.NO_WRAP);
		return new String(d);
	}

	/**
	 * Key names must match parseUser, including "Domian". Every field is written, Maxauth
	 * included.
	 */
	private static JSONObject userToJson(UserInfo user) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("UserID", user.userId);
		json.put("Account", user.account);
		json.put("Password", user.password);
		json.put("AvatarURL", user.avatarUrl);
		json.put("dbname", user.dbName);
		json.put("Maxauth", user.maxauth);
		json.put("UpdateTime", user.updateTime);
		json.put("Nickname", user.nickname);
		json.put("Point", user.point);
		json.put("Grade", user.grade);
		json.put("OnlineTime", user.onlineTime);
		json.put("DeviceId", user.deviceId);
		json.put("HashKey", user.hashKey);
		json.put("Domian", user.domain);
		json.put("sns_id", user.snsId);
		json.put("sns_type", user.snsType);
		json.put("sns_key", user.snsKey);

		return json;
	}

	/**
	 * Writes the user as version "1" scrambled text. On a JSON failure the previous record stays.
	 */
	private void saveAutoLogin(UserInfo user) {
		try {
			JSONObject json = userToJson(user);
			String data = "1" + encodeData(json.toString());
			savePref("user_prefs", "auto_login", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches by user id. Entries with a null id are skipped.
	 */
	private boolean containsUser(String id) {
		boolean result = false;
		for (int i = 0; i < users.size(); i++) {
			if (null != users.get(i).userId && users.get(i).userId.equals(id)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the stored region of the first saved user with this account, or null when none
	 * matches.
	 */
	private String findRegionDomain(String account) {

		String domain = null;
		for (int i = 0; i < users.size(); i++) {

			if (null != users.get(i).account && users.get(i).account.equals(account)) {
				domain = users.get(i).domain;
				break;
			}

		}
		return domain;
	}

	/**
	 * Returns the password of the first entry with this account that has one. It returns null for
	 * a null account or no match.
	 */
	public String getPasswordForAccount(String account) {
		String pwd = null;
		for (int i = 0; i < users.size(); i++) {
			if (null == account || null == users.get(i).account)
				continue;
			if (users.get(i).account.equals(account)) {
				if (null != users.get(i).password) {
					pwd = users.get(i).password;
					break;
				}
			}
		}
		return pwd;
	}

	/**
	 * Names come back in list order and may include nulls.
	 */
	public String[] getAccountNames() {
		String[] names = new String[users.size()];
		for (int i = 0; i < users.size(); i++) {
			names[i] = users.get(i).account;
		}
		return names;
	}

	/**
	 * Removes only the first entry with the current user's id and saves the list. currentUser
	 * itself is left as it is.
	 */
	public void removeCurrentUser() {
		for (int i = 0; i < users.size(); i++) {
			if (currentUser.userId.equals(users.get(i).userId)) {
				users.remove(i);
				saveUsers();
				break;
			}
		}
	}

	/**
	 * Before init there is no context, so a fixed fallback action is returned.
	 */
	public String getAccountChangeAction() {
		return null != context ? context.getPackageName() + ".ACOUNT_CHANGE"
				: "com.mx.melberio.change";
	}

	public String getUserDbNameKey() {
		return null != context ? context.getPackageName() + ".user_db_name"
				: "com.mx.melberio.user_db_name";
	}

	/**
	 * The user id extra is read from currentUser, so callers set currentUser first, as
	 * applyLoginResult and logout do. The intent is sent both as a system broadcast and through
	 * AppBroadcaster.
	 */
	final void sendAccountChangeBroadcast(String dbName) {
		DebugLog.info();
		Intent intent = new Intent(getAccountChangeAction());
		intent.putExtra(getUserDbNameKey(), dbName);
		intent.putExtra("userid", currentUser.userId);
		context.sendBroadcast(intent);
		AppBroadcaster.getInstance().sendBroadcast(intent);
	}

	/**
	 * Returns 1 when the profile reply is parsed, 0 on an I/O error, and -1 otherwise. It needs a
	 * session from a successful login and a non-null pendingUser.
	 */
	final int queryUserInfo() {
		int result = -1;
		try {
			String url = profileUrl;
			String msg = "开始查询用户信息" + new URL(url).toString();
			DebugLog.info();

			JSONObject json = new JSONObject();
			json.put("user_id", Integer.valueOf(session.userId));
			json.put("key", session.key);
			json.put("app", AppEnvironment.schemePrefix);
			json.put("device", AppEnvironment.deviceId());

			String content = json.toString();

			msg = "send to query server : " + content;
			DebugLog.log();
			// The JSON is framed by encryptRequest, Base64-encoded and sent as the form field
			// "data".
			byte[] data = encryptRequest(content);
			data = Base64.encode(data, Base64.NO_WRAP);

			data = ("data=" + URLEncoder.encode(new String(data))).getBytes();

			HttpClient client = new HttpClient();
			client.setContentType("application/x-www-form-urlencoded");
			HttpResponse response = client.post(profileUrl, data, 3);

			InputStream stream = response.getEntity().getContent();
			StringBuffer buffer = new StringBuffer();
			int c;
			while ((c = stream.read()) != -1) {
				buffer.append((char) c);
			}
			stream.close();
			if (0 != buffer.length()) {
				byte[] raw = new byte[buffer.length()];
				for (int i = 0; i < buffer.length(); i++) {
					raw[i] = (byte) buffer.charAt(i);
				}
				content = decodeResponse(raw);
				if (null != content) {
					msg = "received result from query user info server : " + content;
					DebugLog.log();
					JSONObject reply = new JSONObject(content);
					pendingUser.nickname = reply.getString("Nickname");
					pendingUser.updateTime = reply.getString("UpdateTime");
					pendingUser.avatarUrl = reply.getString("AvatarURL");
					pendingUser.point = reply.getString("Point");
					pendingUser.grade = reply.getString("Grade");
					pendingUser.onlineTime = reply.getString("OnlineTime");

					// The account is added to the in-memory list only; nothing is saved here.
					if (!containsUser(pendingUser.userId)) {
						users.add(pendingUser);
					}
					// This checks currentUser, not pendingUser, so whether online tracking starts
					// depends on whether the login was already applied. The first call creates the
					// receiver, and later calls restart it.
					if (!isAnonymousUser(currentUser)) {
						if (null == timer)
							timer = new Timer(false);
						if (null == onlineStatusReceiver) {
							onlineStatusReceiver = new OnlineStatusReceiver();
						} else {
							onlineStatusReceiver.start();
						}
					}

					result = 1;
				}
			}

		} catch (IOException e) {
			result = 0;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only the background task is cancelled. The static cancelled flag is not changed here.
	 */
	public void cancelLogin() {
		if (null != loginTask)
			loginTask.cancel(true);
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static String getHashKey() {
		return currentUser.hashKey;
	}

	public static String getCurrentUserId() {
		return currentUser.userId;
	}

	public static String getCurrentMaxauth() {
		return currentUser.maxauth;
	}

	public static String getCurrentDomain() {
		return currentUser.domain;
	}

	/**
	 * Returns the 9 header bytes "ENC:1\r\n\r\n" followed by the AES ciphertext, or null when
	 * encryption fails.
	 */
	private static byte[] encryptRequest(String data) {
		byte[] raw = "ENC:1\r\n\r\n".getBytes();
		String temp = new String(raw);
		try {
			temp += new String(AesCipher.encrypt(data, "YOUR_ENCRYPTION_KEY"));
			raw = AesCipher.encrypt(data, "YOUR_ENCRYPTION_KEY");
			byte[] rawData = new byte["ENC:1\r\n\r\n".length() + raw.length];
			for (int i = 0; i < "ENC:1\r\n\r\n".length(); i++) {
				rawData[i] = "ENC:1\r\n\r\n".getBytes()[i];
			}
			for (int i = 0; i < raw.length; i++) {
				rawData["ENC:1\r\n\r\n".length() + i] = raw[i];
			}
			return rawData;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Splits at the first blank line. The character just before it selects the mode: "0" returns
	 * the plain text after it, "1" AES-decrypts the bytes after it, and anything else gives null.
	 * For example, in "ENC:0\r\n\r\n{..}" the separator is at 5, the mode char is at 4, and the
	 * body starts at 9.
	 */
	private static String decodeResponse(byte[] rawData) {
		String content = new String(rawData);
		int pos = content.indexOf("\r\n\r\n");
		if (-1 != pos) {

			String heading = content.substring(pos - 1, pos);
			content = content.substring(pos + 4, content.length());
			// The string index is reused as a byte offset, which requires the text before the
			// separator to be one byte per character.
			byte[] dataBlock = new byte[rawData.length - pos - 4];
			for (int i = 0; i < dataBlock.length; i++) {
				dataBlock[i] = rawData[pos + 4 + i];
			}
			if (!"0".equals(heading)) {
				if ("1".equals(heading)) {

					try {
						return AesCipher.decrypt(dataBlock, "YOUR_ENCRYPTION_KEY");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				content = null;
			}
		}
		return content;
	}

	/**
	 * Needs the timer that queryUserInfo creates. A TimerTask can be scheduled only once, so a new
	 * ReconnectTask is built each time, and the previous task is not cancelled here.
	 */
	final void scheduleOnlineTask(long delay) {
		onlineTimeTask = new ReconnectTask(this);
		timer.schedule(onlineTimeTask, delay);
	}

	protected static String getOnlineUrl() {
		return onlineUrl;
	}

	/**
	 * Returns -1 without a request when there is no session user id. Otherwise it posts the
	 * current status as JSON and reads the reply as plain JSON, with no framing. An I/O error
	 * gives 0.
	 */
	protected static int reportOnlineTime(URL url) {
		int result = -1;
		try {
			JSONObject json = new JSONObject();
			if (null != session.userId) {
				json.put("user_id", Integer.valueOf(session.userId));
				json.put("key", session.key);
				json.put("app", AppEnvironment.schemePrefix);
				json.put("ver", String.valueOf(AppEnvironment.versionCode));
				json.put("device", AppEnvironment.deviceId());
				json.put("status", OnlineTimeTask.status);

				String content = json.toString();

				String msg = "online time statistics: " + content;
				DebugLog.log();

				HttpClient client = new HttpClient();
				client.setContentType("application/json");

				HttpResponse response;
				response = client.post(url.toString(), content);

				InputStream stream = response.getEntity().getContent();
				StringBuffer buffer = new StringBuffer();
				int c;
				while ((c = stream.read()) != -1) {
					buffer.append((char) c);
				}
				stream.close();
				if (0 != buffer.length()) {
					byte[] data = new byte[buffer.length()];
					for (int i = 0; i < buffer.length(); i++) {
						data[i] = (byte) buffer.charAt(i);
					}
					content = new String(data);
					msg = "received result from online time statistics server : "
							+ content;
					DebugLog.log();
					JSONObject reply = new JSONObject(content);
					String userId = reply.getString("user_id");
					// The reply names another user: this returns 0 when pendingUser and
					// currentUser share an id, and -1 otherwise.
					if (!currentUser.userId.equals(userId)) {
						result = pendingUser.userId.equals(currentUser.userId) ? 0 : -1;

					} else {
						int code = Integer.valueOf(reply.getString("result"));
						if (1 != code) {
							result = code;
						} else {
							// time_interval is in minutes and is stored in milliseconds, so "5"
							// becomes 300000.
							OnlineTimeTask.interval = Integer.valueOf(reply
									.getString("time_interval")) * 60 * 1000;
							result = 1;
						}
					}
				}
			}
		} catch (IOException e) {
			result = 0;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
