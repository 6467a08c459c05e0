/*
 * Keeps one WebSocket link to the push server alive and turns the server's messages into app
 * actions. Connection control runs on two handler threads. The worker thread runs connect tasks,
 * reconnect messages and broadcast tasks, and the heart thread sends heartbeats and fires timeout
 * resets. The connected, bound and bindPending flags and the time fields are shared with
 * HeartbeatHandler and ReconnectHandler. onOpen and every onMessage cancel pending reconnects and
 * the timeout reset, and a successful ClientBinding reply starts heartbeats. onClose, a heartbeat
 * timeout or a failed attempt lead back to a reconnect.
 */
package com.mx.garralia.cloud.push;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.cloud.DeviceManager;
import com.mx.garralia.cloud.ResultNotify;
import com.mx.garralia.cloud.SyncMessageHelper;
import com.mx.melberio.UserInfo;
import com.mx.garralia.cloud.UserNotification;
import com.mx.garralia.navigation.PromotionManager;
import com.mx.garralia.navigation.reader.RssPushManager;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.core.CoreHelper;
import com.mx.trace.ExceptionHandler;
import com.mx.util.DebugLog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushWebSocketClient extends WebSocketClient {
	/**
	 * Created lazily by getInstance, which is the only path to the private constructor.
	 */
	private static PushWebSocketClient instance = null;

	public Context context;

	static final int MSG_HEARTBEAT = 0;

	static final int MSG_RESET = 1;

	static final int MSG_RECONNECT = 2;

	/**
	 * In milliseconds. It serves both as the reconnect delay after onClose and as the window in
	 * which requestReconnect keeps waiting for a pending bind result.
	 */
	private final int RECONNECT_DELAY = 30000;

	/**
	 * In milliseconds (180000). It sets how long the reset armed after each heartbeat waits, and
	 * the age of lastHeartbeatTime at which HeartbeatHandler forces a reconnect.
	 */
	static final int HEARTBEAT_TIMEOUT = 3 * 60 * 1000;

	/**
	 * Heartbeat retries that onError may still schedule. onOpen and onClose restore it to 3.
	 */
	private int retriesLeft = 3;

	private UserInfo user;

	private HandlerThread heartThread = new HandlerThread("heart");

	private HandlerThread workerThread = new HandlerThread("worker");

	private Handler workerHandler = null;

	private Handler heartHandler = null;

	private SyncMessageListener syncListener;

	/**
	 * 是否绑定成功
	 */
	boolean bound = false;

	// 是否正在等待绑定结果
	boolean bindPending = false;

	/**
	 * requestReconnect compares this with the current time. cancelPendingTasks sets it to -1.
	 */
	long bindTime = 0;

	public boolean isConnected() {
		return connected;
	}

	/**
	 * 是否已建立Web Socket握手
	 */
	boolean connected;

	/**
	 * 是否绑定成功
	 */
	public boolean isBound() {
		return bound;
	}

	/**
	 * 心跳间隔
	 */
	int heartbeatInterval = 120;

	/**
	 * 上次心跳发送的时间
	 */
	long lastHeartbeatTime = 0;

	private Runnable connectTask;

	/**
	 * Each handler thread is started before a handler is built on its looper, because getLooper
	 * needs a started thread. The priority change applies to the thread running this constructor,
	 * not to the heart thread, which raises its own priority while handling a beat.
	 */
	private PushWebSocketClient(Context context) {
		super(URI.create("ws://push.example"), new Draft_6455());
		this.context = context;
		workerThread.start();
		workerHandler = new ReconnectHandler(this, workerThread.getLooper());
		heartThread.start();
		String tmp = "websocket thread priority="
				+ Process.getThreadPriority(Process.myTid());
		DebugLog.d();
		Process.setThreadPriority(Process.myTid(), -17);
		tmp = "websocket thread priority after="
				+ Process.getThreadPriority(Process.myTid());
		DebugLog.d();
		heartHandler = new HeartbeatHandler(this, heartThread.getLooper());
		connectTask = new ConnectTask(this);
	}

	/**
	 * Only the first call builds the client and registers the exception handler with its context.
	 * Later calls return that same instance and ignore their context argument.
	 */
	public static PushWebSocketClient getInstance(Context context) {
		if (instance == null) {
			instance = new PushWebSocketClient(context);
			ExceptionHandler.register(context);
		}
		return instance;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		String tmp = "connection on open handshake status=" + handshake.getHttpStatus() + ",status msg="
				+ handshake.getHttpStatusMessage();
		DebugLog.d();
		connected = true;
		// Drops any pending reconnect, connect task or timeout reset before the connect task is
		// queued again, so a reconnect left from earlier cannot tear down the new link.
		cancelPendingTasks();
		// 重新连接上，就直接绑定
		requestConnect();
		retriesLeft = 3;
	}

	public void requestConnect() {
		// 将连接任务放到工作队列最前面执行
		workerHandler.postAtFrontOfQueue(connectTask);
	}

	/**
	 * Used to recover the link. A bound client sends a heartbeat at once. An unbound client whose
	 * bind request went out less than 30000 ms ago waits for a heartbeat in 30 s; for example,
	 * bindTime 10 s back gives 10000 < 30000. Otherwise the connect task is queued.
	 */
	public void requestReconnect() {
		if (bound) {
			DebugLog.trace();
			scheduleHeartbeat(0);
		} else {
			if (bindPending && (System.currentTimeMillis() - bindTime < RECONNECT_DELAY)) {
				// 正在等待绑定结果，延迟30秒
				DebugLog.trace();
				scheduleHeartbeat(30);
			} else {
				DebugLog.trace();
				requestConnect();
			}
		}
	}

	/**
	 * Sends a ClientBinding with user id "0" and the current auth token. It then clears connected
	 * and bound and stops heartbeats whether or not the send succeeded. ReconnectHandler calls it
	 * before closing the socket.
	 */
	public void sendClientBinding() {
		String json;
		DebugLog.trace();
		String maxauth = AccountManager.getInstance().getCurrentMaxauth();
		// Falls back to the stored user's token only when the account manager returns an empty
		// string.
		if (maxauth.equals("") && user != null) {
			maxauth = user.maxauth;
		}
		json = buildClientBinding("0", maxauth);
		if (json != null) {
			String tmp = "unbindData is : " + json;
			DebugLog.trace();
			try {
				send(json);
			} catch (Exception e) {
				DebugLog.error();
			}
		}
		connected = false;
		bound = false;
		stopHeartbeat();
	}

	/**
	 * 处理推送服务器发来的消息
	 *
	 * @param mes
	 *            JSON协议文本
	 */
	@Override
	public void onMessage(String mes) {

		String tmp = "onMessage: mes: " + mes;
		DebugLog.trace();
		// Any message from the server counts as proof of life: this removes the heartbeat timeout
		// reset, queued reconnects and the queued connect task.
		cancelPendingTasks();
		if(!TextUtils.isEmpty(mes)){
			JSONObject json;
			try {
				if (TextUtils.isEmpty(mes)) {
					return;
				}
				json = new JSONObject(mes);
				if (!json.has("protocol") || !json.has("data")) {
					return;
				}
				JSONObject dataJson = json.getJSONObject("data");
				tmp = "onReceive message: " + dataJson + " pid: "
						+ Process.myPid();
				DebugLog.trace();
				String protocol = json.getString("protocol");
				if ("ResultNotify".equals(protocol)) {
					ResultNotify result = new ResultNotify(dataJson);
					tmp = "parseResultNotifyMessage datajson： " + dataJson
							+ " time : " + BackgroundHelper.getCurrentTime();
					DebugLog.trace();
					// 绑定和心跳的消息回复处理
					if ("ClientBinding".equals(result.type)) {
						// A result code of "0" means success. Heartbeats then start after
						// heartbeatInterval seconds, so 120 gives 120000 ms.
						if (String.valueOf(0).equals(result.code)) {
							DebugLog.trace();
							bound = true;
							// 绑定成功之后，开始发送心跳
							this.scheduleHeartbeat(heartbeatInterval);
						} else {
							DebugLog.trace();
							bound = false;
						}
						// Any binding reply, success or failure, ends the wait that
						// requestReconnect checks.
						bindPending = false;
					} else if ("HeartBeat".equals(result.type)) {
						if (String.valueOf(0).equals(result.code)) {
							DebugLog.trace();
						}
					}

				} else if ("HeartBeatInterval".equals(protocol)) {
					if (dataJson.has("interval")) {
					}
				} else if ("BroadcastMessage".equals(protocol)) {
					tmp = "MxPushWebSocketClient-----parseBroadcastMessage:  \n"
							+ dataJson.toString() + ",setting show notify="
							+ PreferenceManager2.getInstance().isShowNotification();
					DebugLog.trace();
					try {
						// The constructor throws JSON errors unchecked, so a malformed broadcast
						// lands in the Exception catch below.
						BroadcastMessageInfo messageInfo = new BroadcastMessageInfo(dataJson);
						if (!BroadcastDispatcher.getInstance().accept(messageInfo)) {
							DebugLog.warn();
						} else {
							// Ad and RSS broadcasts are also scheduled for delayed handling when
							// PromotionManager allows it. Other types are marked handled with a
							// fixed reply text. Every accepted message is then posted through
							// postBroadcast.
							if ("adpromotion".equals(messageInfo.msgType)) {
								if (PromotionManager.shouldNotifyAd(context,messageInfo)) {
									scheduleBroadcast(messageInfo);
								}
							} else if ("rsspromotion".equals(messageInfo.msgType)) {
								if (PromotionManager.shouldNotifyRssPush(context,messageInfo)) {
									scheduleBroadcast(messageInfo);
								}
							} else {
								messageInfo.dealFlag = 1;
								messageInfo.dealDesc = "Glad to hear from you~";
							}
							postBroadcast(messageInfo);
						}
					} catch (Exception e) {
						DebugLog.error();
					}
				} else if ("SyncMessage".equals(protocol)) {
					// A listener that returns true consumes the sync message. If it returns false,
					// or there is no listener, the built-in handling runs.
					if (syncListener != null) {
						if (!syncListener.onSyncMessage(dataJson.toString())) {
							handleSyncMessage(dataJson);
						}
					} else {
						handleSyncMessage(dataJson);
					}
				}
			} catch (JSONException e) {
				DebugLog.error();
			}
		}

	}

	/**
	 * Clears all link state and stops heartbeats, then asks for a reconnect in 30000 ms.
	 */
	@Override
	public void onClose(int code, String reason, boolean wasClean) {
		String tmp = "****************MxPushWebSocketClient*****onClose code: "
				+ code + " reason: " + reason + " remote: " + wasClean;
		DebugLog.trace();
		bindPending = false;
		bound = false;
		connected = false;
		stopHeartbeat();
		scheduleReconnect(RECONNECT_DELAY);
		retriesLeft = 3;
	}

	/**
	 * Does not reconnect directly. It schedules a heartbeat in 20 s, at most three times until
	 * onOpen or onClose restores retriesLeft, so recovery goes through HeartbeatHandler.
	 */
	@Override
	public void onError(Exception error) {
		String tmp = "*********************MxPushWebSocketClient*****onError "
				+ error.getMessage();
		DebugLog.error();
		bound = false;
		bindPending = false;
		if (retriesLeft > 0) {
			retriesLeft--;
			scheduleHeartbeat(20);
		}
	}

	/**
	 * The timeout is in milliseconds. Removing any queued MSG_RECONNECT first keeps at most one
	 * reconnect pending, so a later call replaces an earlier one.
	 */
	void scheduleReconnect(long timeout) {
		workerHandler.removeMessages(MSG_RECONNECT);
		workerHandler.sendEmptyMessageDelayed(MSG_RECONNECT, timeout);
	}

	private void cancelPendingTasks() {
		// With bindTime at -1, requestReconnect no longer sees a recent bind request.
		bindTime = -1;
		workerHandler.removeMessages(MSG_RECONNECT);
		workerHandler.removeCallbacks(connectTask);
		heartHandler.removeMessages(MSG_RESET);
	}

	/**
	 * The delay is in seconds, unlike scheduleReconnect. Only the most recent heartbeat stays
	 * queued.
	 */
	void scheduleHeartbeat(int delay) {
		heartHandler.removeMessages(MSG_HEARTBEAT);
		heartHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, delay * 1000);
	}

	void stopHeartbeat() {
		// A negative value makes HeartbeatHandler skip its timeout and early checks on the next
		// beat. Any armed MSG_RESET stays queued.
		lastHeartbeatTime = -1;
		heartHandler.removeMessages(MSG_HEARTBEAT);
	}

	/**
	 * 开始执行一个广播
	 *
	 * @param info
	 */
	public void postBroadcast(BroadcastMessageInfo info) {
		// The info object is the token, so any task still queued for the same message is removed.
		// An uptime of 0 lies in the past, so the new task runs as soon as the worker reaches it.
		workerHandler.removeCallbacksAndMessages(info);
		workerHandler.postAtTime(new BroadcastTask(this, info), info, 0);
	}

	/**
	 * Returns null if building fails. sendClientBinding passes "0" as the user id.
	 */
	public static String buildClientBinding(String userId, String authToken) {
		try {
			JSONObject message = new JSONObject();
			message.put("protocol", "ClientBinding");
			message.put("version",3);
			JSONObject data = new JSONObject();
			data.put("_imei", AppEnvironment.deviceImei);
			data.put("device_id", CloudUtils.getDeviceId());
			JSONArray clientInfoList = new JSONArray();
			JSONObject clientInfo = new JSONObject();
			clientInfo.put("user_id", userId);
			clientInfo.put("auth_token", authToken);
			JSONArray appList = new JSONArray();
			appList.put("dsnd");
			appList.put("dmgt");
			appList.put("tbsc");
			appList.put("disk");
			appList.put("usnd");
			clientInfo.put("app_list", appList);
			//client info
			clientInfo.put("client_id", AppEnvironment.deviceImei + Process.myPid());
			clientInfo.put("client_type", AppEnvironment.schemePrefix);
			// For example, language "en" and country "US" give "en_US".
			clientInfo.put("client_language", new StringBuffer().append(AppEnvironment.language).append("_")
					.append(AppEnvironment.country).toString());
			clientInfo.put("client_version", AppEnvironment.appVersion);
			clientInfo.put("client_pn", AppEnvironment.channelId);
			clientInfo.put("client_location", "Beijing");
			clientInfoList.put(clientInfo);
			data.put("client_list", clientInfoList);
			message.put("data", data);
			return message.toString();
		} catch (JSONException e) {
			DebugLog.error();
		} catch (Exception e) {
			DebugLog.error();
		}
		return null;
	}

	/**
	 * Returns null on failure, and HeartbeatHandler's empty check then skips that beat. The
	 * interval sent to the server is heartbeatInterval in seconds.
	 */
	public String buildHeartbeat() {
		try {
			JSONObject msg = new JSONObject();
			msg.put("protocol", "HeartBeat");
			msg.put("version", 3);
			JSONObject dataJson = new JSONObject();
			dataJson.put("interval", heartbeatInterval);
			dataJson.put("echo", true);
			msg.put("data", dataJson);
			return msg.toString();
		} catch (JSONException e) {
			DebugLog.error();
		}
		return null;
	}

	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	/**
	 * 收到广播后的调度,根据需要随机延时一点时间去执行广播任务;延时时间由消息指定
	 *
	 * @param info
	 */
	private void scheduleBroadcast(BroadcastMessageInfo info) {
		long time = 0;
		if (info.delay > 0) {
			// 随机若干时间再执行
			time = new Random().nextInt(info.delay) * 1000;
		}
		BroadcastHandleTask bht = new BroadcastHandleTask(this, info);
		DelayedTask broadcastDelayedTask = new DelayedTask(this,bht);
		CoreHelper.init();
		CoreHelper.postDelayed(broadcastDelayedTask, time);
		String tmp = info.msgType + " task should starts at "
				+ (time / 1000) + " seconds later........";
				DebugLog.d();
	}

	/**
	 * 处理广播
	 *
	 * @param info
	 */
	protected void handleBroadcast(BroadcastMessageInfo info) {
		String msgType = info.msgType;
		String tmp = "handle broadcast msgtype=" + msgType + ",content="
				+ info.msgContent;
		DebugLog.d();
		// Checks PromotionManager again before handing ad pushes to PromotionManager and RSS
		// pushes to RssPushManager. Other types do nothing here.
		if ("adpromotion".equals(msgType)) {
			if (PromotionManager.shouldNotifyAd(context, info)) {
				PromotionManager.getInstance(context).onPushMessage(info);
			}
		} else if ("rsspromotion".equals(msgType)) {
			if (PromotionManager.shouldNotifyRssPush(context, info)) {
				RssPushManager.getInstance(context)
				.onPushMessage(info);
			}
		}
	}

	private void handleSyncMessage(JSONObject dataJson) {
		if (dataJson != null) {
			String tmp = "MxPushWebSocketClient-----parseSyncMessage:  \n"
					+ dataJson.toString();
			DebugLog.trace();

			try {
				// getString throws when app_id or message is missing, and the nested message must
				// be JSON with an action. Actions of storage_changed are dropped for every app.
				String appId = dataJson.getString("app_id");
				if (!TextUtils.isEmpty(appId)) {
					if (new JSONObject(dataJson.getString("message")).getString("action").equals("storage_changed")) {
						return;
					}
					if ("usnd".equals(appId)) {
						DebugLog.info();
						BackgroundHelper.showToast(context, R.string.new_push_message);
						// This branch reads user.userId with no null check. A NullPointerException
						// is logged by the outer catch, and no notification is shown.
						UserNotification userNtf = new UserNotification(dataJson);
						String msgData = SyncMessageHelper.
								getInstance().checkUsndMessage(context, dataJson.toString(),
										user.userId);
						CloudUtils.showUserMessageNotification(context, msgData,
								"com.mx.garralia.cloud.usnd", CloudUtils.getUsndKey(userNtf.senderUserId));
					} else if ("dmgt".equals(appId)) {
						// Gives AppEnvironment this context if it has none yet, before the device
						// sync.
						if (AppEnvironment.getInstance().isContextNull()) {
							AppEnvironment.getInstance().init(context);
						}
						DeviceManager.getInstance(context).syncDevices();
					} else if ("dsnd".equals(appId)) {
						tmp = "MxPushWebSocketClient-----parseSyncMessage: device message" +
								"   mUser: " + user;
						DebugLog.trace();
						BackgroundHelper.showToast(context.getApplicationContext(), R.string.new_push_message);
						try {
							// With no user the toast still shows, but no notification is built.
							if (user != null) {
								String content = SyncMessageHelper.getInstance()
										.checkViewMessage(context, dataJson.toString(),
												user.userId);
								tmp = "MxPushWebSocketClient-----parseSyncMessage: device message" +
										"   content: " + content;
								DebugLog.trace();
								CloudUtils.showStoredDeviceMessageNotification(context, content);
							}
						} catch (JSONException e) {
							DebugLog.error();
						}
					} else if ("tbsc".equals(appId)) {
						// do nothing
					}
				}
			} catch (JSONException e) {
				DebugLog.error();
			} catch (NullPointerException e) {
				DebugLog.error();
			}
		}
	}

	public void setSyncListener(SyncMessageListener syncListener) {
		// Replaces any earlier listener; null restores the built-in handling.
		this.syncListener = syncListener;
	}
}
