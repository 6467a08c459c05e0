package com.mx.garralia.navigation;

import android.text.TextUtils;

import com.mx.garralia.preferences.PreferenceManager2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One promotion as the promotion server sends it, a JSON object with id, title, text, url, icon (an
 * address), source ("ad" or "rss_push"), type (2 opens the RSS reader), extra, and start_time and
 * end_time ("yyyy-MM-dd HH:mm:ss", local time). Kept locally with icon_path, msg_id and notified.
 */
public class Promotion {
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public int id;
	public String title;
	public String text;
	public String url;
	public String iconUrl;
	public String iconPath;
	public String source;
	public int type;
	public String extra;
	public String msgId;
	public String startTime;
	public long startTimeMillis;
	public String endTime;
	public long endTimeMillis;
	public boolean notified;

	public Promotion(JSONObject json) throws JSONException {
		id = json.getInt("id");
		update(json);
		iconPath = json.optString("icon_path", null);
		msgId = json.optString("msg_id", null);
		notified = json.optBoolean("notified");
	}

	/** Takes the server's fields; a new icon address drops the cached icon. */
	public void update(JSONObject json) {
		title = json.optString("title");
		text = json.optString("text");
		url = json.optString("url");
		String icon = json.optString("icon", null);
		if (!TextUtils.equals(icon, iconUrl)) {
			iconPath = null;
		}
		iconUrl = icon;
		source = json.optString("source", "ad");
		type = json.optInt("type");
		extra = json.optString("extra");
		startTime = json.optString("start_time");
		startTimeMillis = parseTime(startTime);
		endTime = json.optString("end_time");
		endTimeMillis = parseTime(endTime);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("title", title);
			json.put("text", text);
			json.put("url", url);
			json.put("icon", iconUrl);
			json.put("source", source);
			json.put("type", type);
			json.put("extra", extra);
			json.put("start_time", startTime);
			json.put("end_time", endTime);
			json.put("icon_path", iconPath);
			json.put("msg_id", msgId);
			json.put("notified", notified);
		} catch (JSONException e) {
			// only non-finite numbers are refused, and there are none here
		}
		return json;
	}

	/**
	 * Started, not yet ended nor shown, with promotion notifications on and the hour within the
	 * allowed ones.
	 */
	public boolean shouldShowNow() {
		long now = System.currentTimeMillis();
		PreferenceManager2 prefs = PreferenceManager2.getInstance();
		return !notified && now >= startTimeMillis && now < endTimeMillis && prefs.isPushNotifyEnabled()
				&& PromotionManager.isValidNotifyTime(prefs.getContext());
	}

	/** When the promotion is to be shown: its start time. */
	public long getAlarmTime() {
		return startTimeMillis;
	}

	/** No time (or one that does not parse) counts as 0, so an end time is needed to show at all. */
	private static long parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "Promotion [id=" + id + ", title=" + title + ", source=" + source + ", type=" + type + ", start="
				+ startTime + ", end=" + endTime + ", notified=" + notified + "]";
	}
}
