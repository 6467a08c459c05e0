package com.mx.garralia.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.mx.core.AppBroadcaster;
import com.mx.core.CoreHelper;
import com.mx.core.Skinnable;
import com.mx.garralia.cloud.push.PushWebSocketClient;
import com.mx.garralia.cloud.push.SyncMessageListener;
import com.mx.melberio.AccountManager;
import com.mx.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the cloud for the logged-in user: the push connection binds whoever is logged in, and at
 * each login or logout CloudStateTask starts or stops the transfers, the device list and tab
 * sync, in order on the core thread. Push messages about the cloud storage go to its handler.
 * Make it on the main thread: its handler takes that thread's looper.
 */
public final class CloudManager implements Skinnable, SyncMessageListener {
	private static CloudManager instance;

	public Context context;
	final CloudMessageHandler handler = new CloudMessageHandler(this);
	/** The user the cloud was started for, null when it is stopped. */
	private String startedUser;
	private int fileSyncState;
	private int deviceState;

	public static synchronized CloudManager getInstance() {
		if (instance == null) {
			instance = new CloudManager();
		}
		return instance;
	}

	/** Connects the push client, starts the cloud when someone is logged in, and follows account changes. */
	public void init(Context context) {
		this.context = context.getApplicationContext();
		AppBroadcaster.getInstance().register(AccountManager.getInstance().getAccountChangeAction(), this);
		onReceiveAction(this.context, null);
	}

	/** The account changed (it comes twice, from the system and the app broadcast): a new user stops and starts the cloud. */
	@Override
	public synchronized void onReceiveAction(Context c, Intent intent) {
		String user = AccountManager.isCurrentAnonymous() ? null : AccountManager.getCurrentUserId();
		if (user == null ? startedUser == null && intent != null : user.equals(startedUser)) {
			return;
		}
		// made here before the tasks can ask for it: getInstance is not synchronized
		PushWebSocketClient client = PushWebSocketClient.getInstance(context);
		if (startedUser != null) {
			CoreHelper.post(new CloudStateTask(this, 8388645));
		}
		if (user != null) {
			CoreHelper.post(new CloudStateTask(this, 8388644));
		}
		startedUser = user;
		client.setUser(AccountManager.getCurrentUser());
		client.requestConnect();
	}

	/** 1 while a user is logged in (the file sync can run), else 0. */
	public int getFileSyncState() {
		return fileSyncState;
	}

	/** 1 while this device is bound on the push connection, else 0. */
	public int getDeviceState() {
		return deviceState;
	}

	void updateState() {
		fileSyncState = AccountManager.isCurrentAnonymous() ? 0 : 1;
		deviceState = PushWebSocketClient.getInstance(context).isBound() ? 1 : 0;
	}

	/** Before the transfers start: storage messages come here. */
	static void prepareCloud(CloudManager manager) {
		PushWebSocketClient.getInstance(manager.context).setSyncListener(manager);
	}

	/** After the transfers started: the device list is read. */
	static void startCloud(CloudManager manager) {
		DeviceManager.getInstance(manager.context).requestRefresh(true);
	}

	/** Takes a message saying the user's cloud storage changed; the push client handles the others. */
	@Override
	public boolean onSyncMessage(String data) {
		try {
			if (!"storage_changed".equals(new JSONObject(new JSONObject(data).getString("message")).optString("action"))) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putParcelable("body", new ParcelableJsonObject(data));
		message.setData(bundle);
		handler.sendMessage(message);
		return true;
	}

	/**
	 * The addresses a tapped cloud notification (or its broadcast) brings: for
	 * com.mx.garralia.cloud.dsnd the pages and files other devices sent, for
	 * com.mx.garralia.cloud.usnd the links in the user messages. The stored messages are taken, so
	 * the next notification counts from zero.
	 */
	public static ArrayList<String> takeMessageUrls(Context context, Intent intent) {
		ArrayList<String> urls = new ArrayList<String>();
		SharedPreferences prefs = CloudUtils.getUserPreferences(context, AccountManager.getCurrentUserId(), true);
		try {
			if ("com.mx.garralia.cloud.dsnd".equals(intent.getAction())) {
				if (intent.hasExtra("dsnd")) {
					urls.add(new DsndMessage(intent.getStringExtra("dsnd")).url);
				} else {
					JSONArray body = new JSONObject(prefs.getString("dsnd", "{\"body\":[]}")).getJSONArray("body");
					for (int i = 0; i < body.length(); i++) {
						urls.add(new DsndMessage(body.getString(i)).url);
					}
					prefs.edit().remove("dsnd").commit();
				}
			} else if ("com.mx.garralia.cloud.usnd".equals(intent.getAction())) {
				String key = intent.getStringExtra("usnd");
				JSONArray messages = new JSONArray(prefs.getString(key, "[]"));
				for (int i = 0; i < messages.length(); i++) {
					urls.add(new UserNotification(messages.getJSONObject(i)).url);
				}
				prefs.edit().remove(key).commit();
			}
		} catch (Exception e) {
			DebugLog.error();
		}
		return urls;
	}
}
