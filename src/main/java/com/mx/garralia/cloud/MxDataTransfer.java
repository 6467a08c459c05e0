package com.mx.garralia.cloud;

import android.content.Context;

import com.mx.core.TaskExecutor;
import com.mx.garralia.cloud.push.PushWebSocketClient;
import com.mx.garralia.cloud.resend.DSNDDataSender;
import com.mx.garralia.cloud.resend.model.ResendItem;
import com.mx.melberio.AccountManager;
import com.mx.util.DebugLog;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends items to the user's online devices: the item is uploaded to the cloud (app "dsnd") and a
 * dsnd SyncMessage naming it goes to the target device over the push connection. At start it
 * fetches the messages that were left for this device while it was offline. A send that fails
 * ends in DSNDDataSender's resend dialog.
 */
public final class MxDataTransfer {
	public static final String TAG = "MxDataTransfer";
	private static MxDataTransfer instance;

	/** This device's id, as the push and transfer servers know it. */
	public String deviceId;
	private Context context;

	public static synchronized MxDataTransfer getInstance() {
		if (instance == null) {
			instance = new MxDataTransfer();
		}
		return instance;
	}

	/** Returns 0. */
	public int init(Context context) {
		this.context = context.getApplicationContext();
		deviceId = CloudUtils.getDeviceId();
		return 0;
	}

	/** Fetches the messages that waited for this device. */
	public void start() {
		new OfflineMessageFetchTask(this).execute();
	}

	/** Tells the target device about the uploaded item; the resend dialog shows when the push connection can't take it. */
	public void sendMessage(ResendItem item) {
		try {
			PushWebSocketClient client = PushWebSocketClient.getInstance(context);
			if (!client.isBound()) {
				throw new IllegalStateException("push connection not bound");
			}
			client.send(buildMessage(item));
			DebugLog.info();
		} catch (Exception e) {
			DebugLog.error();
			failed(item);
		}
	}

	/** Uploads a text or link item, then sends its message. */
	public void sendData(final ResendItem item) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				upload(item, item.content.getBytes());
			}
		});
	}

	/** Uploads the file at path for the item, then sends its message. */
	public void sendFile(final String path, final ResendItem item) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					upload(item, Files.readAllBytes(new File(path).toPath()));
				} catch (Exception e) {
					failed(item);
				}
			}
		});
	}

	private void upload(ResendItem item, byte[] data) {
		if (item.cloudKey == null) {
			item.cloudKey = new CloudItemKey(item.fileName, item.type, item.filePath).toString();
		}
		if (CloudSyncManager.getInstance().upload(item.userId, "dsnd", item.fileName, item.cloudKey, data, null, null,
				null, null) != 0) {
			failed(item);
			return;
		}
		item.status = "uploaded";
		sendMessage(item);
	}

	void failed(ResendItem item) {
		new DSNDDataSender(context).handleSendDataError(item);
	}

	/**
	 * The SyncMessage for the item: the message names the upload (path) and where to open it (url:
	 * the link itself, or the uploaded copy).
	 */
	String buildMessage(ResendItem item) throws Exception {
		String url = "link".equals(item.type) ? item.content
				: CloudSyncManager.getFileUrl(item.userId, "dsnd", item.cloudKey);
		JSONObject message = new JSONObject().put("path", item.cloudKey).put("action", "send").put("type", item.type)
				.put("from_device", deviceId).put("screen_name", item.fileName).put("pending", 0).put("url", url);
		JSONObject data = new JSONObject().put("app_id", "dsnd").put("user_id", item.userId)
				.put("device_id", item.deviceId).put("message", message.toString());
		return new JSONObject().put("protocol", "SyncMessage").put("version", 3).put("data", data).toString();
	}

	/**
	 * The transfer server's answer to the offline fetch: {"result":0,"messages":[{app_id, user_id,
	 * message}]}, each message as a push SyncMessage would bring it; "" when the fetch failed. The
	 * device messages are counted into one notification, as when they come by push.
	 */
	static void handleOfflineMessages(MxDataTransfer transfer, String reply) {
		try {
			JSONArray messages = new JSONObject(reply).getJSONArray("messages");
			String userId = AccountManager.getCurrentUserId();
			String text = null;
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				if ("dsnd".equals(message.optString("app_id"))) {
					text = SyncMessageHelper.getInstance().checkViewMessage(transfer.context, message.toString(), userId);
				}
			}
			if (text != null) {
				CloudUtils.showStoredDeviceMessageNotification(transfer.context, text);
			}
		} catch (Exception e) {
			DebugLog.error();
		}
	}
}
