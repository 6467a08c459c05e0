package com.mx.garralia.navigation.reader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.mx.garralia.R;
import com.mx.garralia.cloud.push.BroadcastMessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the reader's push news (broadcast messages "rsspromotion") as notifications; a tap opens
 * the article in RssNewsReaderActivity. The message content is JSON: id, title, text, url (of the
 * article) and extra.
 */
public final class RssPushManager {
	private static RssPushManager instance;

	private final Context context;

	public static synchronized RssPushManager getInstance(Context context) {
		if (instance == null) {
			instance = new RssPushManager(context.getApplicationContext());
		}
		return instance;
	}

	private RssPushManager(Context context) {
		this.context = context;
	}

	/** Notifies the news; the message is marked dealt with either way. */
	public void onPushMessage(BroadcastMessageInfo info) {
		info.dealFlag = 1;
		try {
			JSONObject json = new JSONObject(info.msgContent);
			int id = json.getInt("id");
			String title = json.getString("title");
			Intent intent = new Intent(context, RssNewsReaderActivity.class);
			intent.setAction("com.mx.garralia.action.promotions.notify");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("handle_type", "push");
			intent.putExtra("url", json.getString("url"));
			intent.putExtra("title", title);
			intent.putExtra("id", id);
			intent.putExtra("source", "rss_push");
			intent.putExtra("extra", json.optString("extra"));
			intent.putExtra("msgId", info.msgId);
			intent.putExtra("notify_time", System.currentTimeMillis());
			PendingIntent open = PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(R.drawable.rss_news).setAutoCancel(true).setTicker(title)
					.setWhen(System.currentTimeMillis()).setContentTitle(title)
					.setContentText(json.optString("text")).setContentIntent(open);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("rss_push", id,
					builder.getNotification());
			info.dealDesc = "notified";
		} catch (JSONException e) {
			info.dealDesc = "bad content";
		}
	}
}
