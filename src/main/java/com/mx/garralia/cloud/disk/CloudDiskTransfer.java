package com.mx.garralia.cloud.disk;

import android.content.Context;
import android.net.Uri;

import com.mx.core.TaskExecutor;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.cloud.CloudItemKey;
import com.mx.garralia.cloud.CloudSyncManager;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.cloud.resend.DSNDDataSender;
import com.mx.garralia.cloud.resend.model.ResendItem;
import com.mx.garralia.net.HttpJsonClient;
import com.mx.melberio.AccountManager;
import com.mx.util.DebugLog;

import org.json.JSONObject;

/**
 * The cloud disk, for devices that are offline: what is sent is stored under the user's app
 * "disk", and the transfer server keeps a dsnd message about it until the device fetches its
 * messages at its next start (MxDataTransfer.start).
 */
public final class CloudDiskTransfer {
	static final String DEVICE_URL = "https://transfile-s.cloud.example/transfile/device";
	private static CloudDiskTransfer instance;
	private Context context;
	private boolean ready;

	public static synchronized CloudDiskTransfer getInstance() {
		if (instance == null) {
			instance = new CloudDiskTransfer();
		}
		return instance;
	}

	/** Returns 0. */
	public int initTransfer(Context context) {
		this.context = context.getApplicationContext();
		ready = true;
		return 0;
	}

	/** Takes no more items until initTransfer runs again. */
	public void stop() {
		ready = false;
	}

	/** Stores a text (or a link as {"url":...}) for the item's device; a failure shows the resend dialog. */
	public void putData(final String data, final ResendItem item) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String link = "link".equals(item.type) ? item.content : null;
				if (store(item.type, item.fileName, item.filePath, data.getBytes(), link, item.deviceId) != 0) {
					new DSNDDataSender(context).handleSendDataError(item);
				}
			}
		});
	}

	/**
	 * On the calling thread: uploads data and leaves the message for device to (null: each of the
	 * user's other devices). The message's url is link, or else the stored copy. 0 when both worked.
	 */
	public int store(String type, String name, String path, byte[] data, String link, String to) {
		if (!ready) {
			return -1;
		}
		String userId = AccountManager.getCurrentUserId();
		String key = new CloudItemKey(name, type, path).toString();
		int code = CloudSyncManager.getInstance().upload(userId, "disk", name, key, data, null, null, null, null);
		if (code != 0) {
			return code;
		}
		try {
			JSONObject message = new JSONObject().put("path", key).put("action", "send").put("type", type)
					.put("from_device", CloudUtils.getDeviceId()).put("screen_name", name).put("pending", 0)
					.put("url", link != null ? link : CloudSyncManager.getFileUrl(userId, "disk", key));
			String body = "action=put&user=" + Uri.encode(userId) + "&authapp=" + AppEnvironment.schemePrefix
					+ "&authkey=" + Uri.encode(AccountManager.getHashKey()) + "&device=" + CloudUtils.getDeviceId()
					+ "&to=" + (to == null ? "" : Uri.encode(to)) + "&message=" + Uri.encode(message.toString());
			HttpJsonClient client = new HttpJsonClient();
			client.setContentType("application/x-www-form-urlencoded");
			String reply = client.post(DEVICE_URL, body);
			return reply != null && new JSONObject(reply).optInt("result", 1) == 0 ? 0 : 1;
		} catch (Exception e) {
			DebugLog.error();
			return -1;
		}
	}
}
