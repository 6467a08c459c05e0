/*
 * Keeps a user's quick-dial entries and reader sections in step with a remote store keyed by a
 * hash of the device id. On start it runs SyncCheckTask off the main thread. On a first install
 * the server copy is fetched, and if it holds dial items for the current language a dialog lets
 * the user accept it; loadDefaultData then writes it locally through DialRssLoadTask. Uploads
 * serialize the local tables to JSON, Base64 them and post them as form data. The activity passed
 * to start is shared state that the tasks use for preferences and for launching the dialog.
 */
package com.mx.garralia.navigation;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.DatabaseManager;
import com.mx.garralia.DbTableNames;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.navigation.reader.ReaderConfig;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.CoreHelper;
import com.mx.core.TaskExecutor;
import com.mx.util.DebugLog;
import com.mx.util.Md5Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DialRssSync {
	private String uploadUrl = "http://mm.sync-cn.example/mxbrowser/userdata.php";
	/**
	 * Reader columns queried by getRssJson; each column it reads by name must be in this list, or
	 * getColumnIndexOrThrow throws.
	 */
	private static String[] columns = new String[] { "_id", "title", "section_id", "icon", "show_img", "show_title",
			"icon_url", "parent_id", "language", "position", "status", "unread_count", "sort_id" };

	private static DialRssSync instance;

	/**
	 * Lazily creates the single instance, whose constructor picks the endpoint from the locale.
	 */
	public static DialRssSync getInstance() {
		if (instance == null)
			instance = new DialRssSync();
		return instance;
	}

	MxBrowserActivity activity;

	private DialRssSync() {
		AppEnvironment env = AppEnvironment.getInstance();
		// The endpoint is fixed at construction, so a later locale change does not switch it.
		if (!env.isChineseLocale())
			uploadUrl = "http://mm.sync-intl.example/mxbrowser/userdata.php";
	}

	public final void start(MxBrowserActivity activity) {
		DebugLog.trace();
		// Must be set before the check task runs: checkFirstInstallSync returns early without it,
		// and the upload tasks read preferences through this activity.
		this.activity = activity;
		TaskExecutor.getInstance().execute(new SyncCheckTask(this));

	}

	/**
	 * Ignores the request unless both strings are non-empty. The first-install flag is cleared
	 * right after posting, before the posted task has written anything.
	 */
	public final void loadDefaultData(String quickDialData, String rssData) {
		if (null == quickDialData || quickDialData.length() <= 0) {
			return;
		}

		if (null == rssData || rssData.length() <= 0) {
			return;
		}

		CoreHelper.getInstance().post(new DialRssLoadTask(this, quickDialData, rssData));
		markFirstInstallDone();
	}

	public static void markFirstInstallDone() {
		PreferenceManager2.getInstance().setBoolean("firstInstall_quickdial_rss", false);
	}

	/**
	 * Synchronized only for the hand-off; the upload itself runs later on the executor.
	 */
	public final synchronized void uploadDialData() {
		TaskExecutor.getInstance().execute(new UploadDialTask(this));
	}

	/**
	 * commit writes synchronously. SyncCheckTask reads this flag on its next run to force a dial
	 * upload whatever the weekly timer says.
	 */
	public final void setNeedUploadDial(boolean bNeedUpload) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PreferenceManager2.getInstance().getContext());
		prefs.edit().putBoolean("needUpLoad_quick", bNeedUpload).commit();
	}

	public final void setNeedUploadRss(boolean bNeedUpload) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PreferenceManager2.getInstance().getContext());
		prefs.edit().putBoolean("needUpLoad_rss", bNeedUpload).commit();
	}

	final synchronized void uploadRssData() {
		TaskExecutor.getInstance().execute(new UploadRssTask(this));
	}

	/**
	 * Makes two blocking network reads, so it runs on the executor thread. It does nothing once
	 * the first-install flag is false, which loadDefaultData and any successful upload set.
	 */
	public final void checkFirstInstallSync() {
		DebugLog.debug();
		if (null == activity)
			return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean("firstInstall_quickdial_rss", true)) {
			String strDialUUID = getDialDataEncoded();
			String quickDialContent = fetchFromServer(strDialUUID);

			String strRss = getRssDataEncoded();
			String rssContent = fetchFromServer(strRss);

			StringBuilder sb = new StringBuilder();
			sb.append("dial content = ").append(quickDialContent);
			DebugLog.debug();

			sb.delete(0, sb.length());
			sb.append("rss content = ").append(rssContent);
			DebugLog.debug();

			// Both payloads must be present for the dialog path. The server text is decoded from
			// Base64 here into the JSON that the dialog and DialRssLoadTask expect.
			if (quickDialContent != null && quickDialContent.length() > 0 && rssContent != null && rssContent.length() > 0) {
				try {
					byte[] qd = Base64.decode(quickDialContent.getBytes(), Base64.NO_WRAP);
					String quickDial = new String(qd);

					byte[] r = Base64.decode(rssContent.getBytes(), Base64.NO_WRAP);
					String rss = new String(r);

					JSONArray quickDialJsonArray = new JSONArray(quickDial);
					int length = quickDialJsonArray.length();

					// Check whether the server dial data has items (other than source 2) in the current language;
					// in that case the user is asked whether to sync
					boolean hasSameLanguageData = false;
					for (int i = 0; i < length; i++) {
						JSONObject json = quickDialJsonArray.getJSONObject(i);
						if (null == json)
							continue;
						int source = json.getInt("source");
						if (source == 2)
							continue;
						String language = json.getString("language");
						if (language.equals(AppEnvironment.language)) {
							hasSameLanguageData = true;
							break;
						}
					}

					// When no item matches, nothing is shown and nothing is uploaded, and the
					// first-install flag stays set, so the check repeats on the next start call.
					if (hasSameLanguageData && activity != null) {
						activity.runOnUiThread(new ShowSyncDialogTask(this, quickDial, rss));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (quickDialContent != null && rssContent != null) {
				// No server data, upload the local data; a failed read uploads nothing
				uploadDialData();
				// This branch also runs when only one payload is empty, e.g. an empty dial reply
				// with a non-empty rss reply uploads both local sets.
				uploadRssData();
			}
		}
	}

	/**
	 * Returns the MD5 hash of the device IMEI plus "_DIAL", used as the uid for both fetching and
	 * uploading dial data; returns null when the IMEI is unknown.
	 */
	final synchronized String getDialDataEncoded() {
		String deviceID = AppEnvironment.deviceImei;
		String str = null;
		if (deviceID != null) {
			str = deviceID + "_DIAL";

			str = Md5Utils.md5(str.getBytes());
		}

		return str;
	}

	/**
	 * Uses the same scheme with the "_RSS" suffix, so one device stores its dial and rss data
	 * under two separate uids.
	 */
	final synchronized String getRssDataEncoded() {
		String deviceID = AppEnvironment.deviceImei;
		String str = null;

		if (deviceID != null) {
			str = deviceID + "_RSS";
			str = Md5Utils.md5(str.getBytes());
		}

		return str;

	}

	/**
	 * Posts uid, action=set and the payload as a UTF-8 form. Returns true only for HTTP 200 with a
	 * body that is exactly "true", after gunzipping when the response is gzipped; any other
	 * status, body or exception gives false. It is synchronized, so it holds the singleton lock
	 * for the whole request and dial and rss uploads never overlap.
	 */
	final synchronized boolean uploadData(String data, String uuid) {
		boolean success = false;
		final HttpClient httpClient = new HttpClient();
		httpClient.setContentType("application/x-www-form-urlencoded");
		HttpResponse response = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uuid));
		params.add(new BasicNameValuePair("action", "set"));
		params.add(new BasicNameValuePair("data", data));

		try {
			response = httpClient.post(uploadUrl, new UrlEncodedFormEntity(params, HTTP.UTF_8), 3);
			int httpCode = response.getStatusLine().getStatusCode();
			StringBuilder sb = new StringBuilder();
			sb.append(uuid).append("content length = ").append(data.length());
			DebugLog.debug();
			if (httpCode == HttpStatus.SC_OK) {
				byte[] responseBody = EntityUtils.toByteArray(response.getEntity());
				boolean isGzip = HttpClient.isGzipped(response);
				if (isGzip)
					responseBody = HttpClient.gunzip(responseBody);

				String result = new String(responseBody);

				if ("true".equals(result))
					success = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Reads the payload stored under uuid with action=get on the upload endpoint and returns the
	 * raw body, which checkFirstInstallSync decodes as Base64.
	 */
	private String fetchFromServer(String uuid) {
		String url = uploadUrl;
		url += "?uid=" + uuid + "&action=get";
		HttpClient client = new HttpClient();
		// stays null when the server cannot be read
		String content = null;
		try {
			content = client.getContent(url, 3);
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("url =").append(url);
		DebugLog.debug();

		sb.delete(0, sb.length());
		sb.append("get content =").append(content);
		DebugLog.debug();

		return content;
	}

	/**
	 * Serializes every quick-dial row, in position order, into the JSON shape DialRssLoadTask
	 * parses, using the same key names and 0/1 ints for the boolean columns. A row whose put fails
	 * is skipped rather than the whole array.
	 */
	final synchronized String getDialJson() {
		final SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

		JSONArray jsonArray = new JSONArray();
		Cursor cursor = db.query("mxquickdial", DbTableNames.quickDialColumns, null, null, null, null, "position ASC");

		final int columnId = cursor.getColumnIndexOrThrow("quickdial_id");
		final int columnTitle = cursor.getColumnIndexOrThrow("title");
		final int columnURL = cursor.getColumnIndexOrThrow("url");
		final int columnSource = cursor.getColumnIndexOrThrow("source");
		final int columnPosition = cursor.getColumnIndexOrThrow("position");
		final int columnDeletable = cursor.getColumnIndexOrThrow("deletable");
		final int columnDeleted = cursor.getColumnIndexOrThrow("deleted");
		final int columnScreen = cursor.getColumnIndexOrThrow("screen");
		final int columnLanguage = cursor.getColumnIndexOrThrow("language");
		final int columnFlag = cursor.getColumnIndexOrThrow("flag");
		final int columnUserModified = cursor.getColumnIndexOrThrow("user_modified");
		final int columnIconUrl = cursor.getColumnIndexOrThrow("icon_url");

		while (cursor.moveToNext()) {
			try {
				JSONObject item = new JSONObject();
				final int id = cursor.getInt(columnId);
				item.put("quickdial_id", id);
				item.put("title", cursor.getString(columnTitle));
				item.put("url", cursor.getString(columnURL));
				item.put("source", cursor.getInt(columnSource));
				item.put("position", cursor.getInt(columnPosition));
				item.put("deletable", cursor.getInt(columnDeletable));
				item.put("deleted", cursor.getInt(columnDeleted));
				item.put("screen", cursor.getString(columnScreen));
				String language = cursor.getString(columnLanguage);
				// An empty or null language or icon is written as the text "null" so the key stays
				// present; a null put would remove the key, and DialRssLoadTask reads both with
				// getString, which throws on a missing key.
				if (null != language && language.length() > 0)
					item.put("language", language);
				else
					item.put("language", "null");
				item.put("flag", cursor.getInt(columnFlag));
				item.put("user_modified", cursor.getInt(columnUserModified));
				String iconUrl = cursor.getString(columnIconUrl);
				if (null != iconUrl && iconUrl.length() > 0)
					item.put("icon_url", iconUrl);
				else
					item.put("icon_url", "null");
				jsonArray.put(item);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();

		String message = "getDialData from db = " + jsonArray.toString();
		DebugLog.debug();
		return jsonArray.toString();
	}

	final synchronized String getRssJson() {
		// Selects only enabled sections (status 1) plus any whose id contains "default", in
		// position order, so disabled non-default sections are not uploaded.
		Cursor cursor = ReaderConfig.getDatabase().query("reader", columns, "status=1 or section_id like '%default%'",
				null, null, null, "position ASC");
		final int columnTitle = cursor.getColumnIndexOrThrow("title");
		final int columnSection = cursor.getColumnIndexOrThrow("section_id");
		final int columnshowTitle = cursor.getColumnIndexOrThrow("show_title");
		final int columnIconUrl = cursor.getColumnIndexOrThrow("icon_url");
		final int columnParentId = cursor.getColumnIndexOrThrow("parent_id");
		final int columnLanguage = cursor.getColumnIndexOrThrow("language");
		final int columnPosition = cursor.getColumnIndexOrThrow("position");
		final int columnSortId = cursor.getColumnIndexOrThrow("sort_id");
		final int columnStatus = cursor.getColumnIndexOrThrow("status");
		JSONArray jsonArray = new JSONArray();

		while (cursor.moveToNext()) {
			JSONObject item = new JSONObject();
			try {
				item.put("title", cursor.getString(columnTitle));
				item.put("section_id", cursor.getString(columnSection));
				String showTitle = cursor.getString(columnshowTitle);
				if (null != showTitle && showTitle.length() > 0)
					item.put("show_title", showTitle);
				else
					item.put("show_title", "null");
				item.put("icon_url", cursor.getString(columnIconUrl));
				item.put("parent_id", cursor.getString(columnParentId));
				String language = cursor.getString(columnLanguage);
				if (null != language && language.length() > 0)
					item.put("language", language);
				else
					item.put("language", "null");
				item.put("position", cursor.getInt(columnPosition));
				item.put("sort_id", cursor.getInt(columnSortId));
				StringBuilder sb = new StringBuilder();
				sb.append("language index = ").append(columnLanguage);
				DebugLog.debug();

				sb.delete(0, sb.length());
				sb.append("short_id index = ").append(columnSortId).append(",short_id id=")
						.append(cursor.getInt(columnSortId));
				DebugLog.debug();

				item.put("status", cursor.getInt(columnStatus));
				jsonArray.put(item);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();

		String message = "getRSSData form db = " + jsonArray.toString();
		DebugLog.debug();
		return jsonArray.toString();
	}
}
