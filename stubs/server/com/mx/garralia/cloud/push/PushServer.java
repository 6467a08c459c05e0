// Stand-in for the push server (ws://push.example): binds devices and users, answers heartbeats, relays SyncMessages to the user's devices and sends BroadcastMessages to every connection.
package com.mx.garralia.cloud.push;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

/**
 * Speaks the client's protocol: text frames {"protocol", "version":3, "data"}. A ClientBinding
 * binds the connection to a device and a user ("0": no user) and is answered with a ResultNotify
 * (code "0" bound, "1" refused); so is each HeartBeat. A SyncMessage from a bound connection goes
 * to the same user's connections: to device_id when it names one, else to all but the sender's
 * device. When a user's device comes or goes, the user's other devices get a dmgt message.
 */
public class PushServer extends WebSocketServer {

	/** What a connection is bound to. */
	private static final class Binding {
		String deviceId;
		String userId;
	}

	private final Map<WebSocket, Binding> bindings = new ConcurrentHashMap<WebSocket, Binding>();
	private final Map<String, Integer> heartbeats = new ConcurrentHashMap<String, Integer>();
	private final List<String> notices = new ArrayList<String>();
	private int nextMessageId = 1;

	public PushServer(String address, int port) {
		super(new InetSocketAddress(address, port));
		setReuseAddr(true);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		try {
			JSONObject frame = new JSONObject(text);
			JSONObject data = frame.getJSONObject("data");
			String protocol = frame.getString("protocol");
			Binding binding = bindings.get(conn);
			if ("ClientBinding".equals(protocol)) {
				bind(conn, data);
			} else if ("HeartBeat".equals(protocol)) {
				if (binding != null) {
					heartbeats.merge(binding.deviceId, 1, Integer::sum);
				}
				result(conn, "HeartBeat", binding != null);
			} else if ("SyncMessage".equals(protocol)) {
				boolean ok = binding != null && binding.userId.equals(data.optString("user_id")) && !"0".equals(binding.userId);
				int sent = ok ? sendSync(binding.userId, data.getString("app_id"), data.optString("device_id", null),
						binding.deviceId, data.getString("message")) : 0;
				result(conn, "SyncMessage", sent > 0);
			} else if ("MsgNotify".equals(protocol)) {
				synchronized (notices) {
					notices.add(data.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bind(WebSocket conn, JSONObject data) throws Exception {
		String deviceId = data.optString("device_id");
		JSONObject client = data.getJSONArray("client_list").getJSONObject(0);
		String userId = client.optString("user_id", "0");
		boolean ok = deviceId.length() > 0 && userId.length() > 0
				&& ("0".equals(userId) || client.optString("auth_token").length() > 0);
		if (ok) {
			Binding old = bindings.get(conn);
			Binding binding = new Binding();
			binding.deviceId = deviceId;
			binding.userId = userId;
			bindings.put(conn, binding);
			if (old != null && !old.userId.equals(userId)) {
				deviceChanged(old, "offline");
			}
			deviceChanged(binding, "online");
		}
		result(conn, "ClientBinding", ok);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Binding binding = bindings.remove(conn);
		if (binding != null) {
			deviceChanged(binding, "offline");
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onStart() {
	}

	private void deviceChanged(Binding binding, String action) {
		if (!"0".equals(binding.userId)) {
			sendSync(binding.userId, "dmgt", null, binding.deviceId,
					"{\"action\":\"" + action + "\",\"device_id\":\"" + binding.deviceId + "\"}");
		}
	}

	private static void result(WebSocket conn, String type, boolean ok) throws Exception {
		JSONObject data = new JSONObject().put("type", type).put("code", ok ? "0" : "1");
		conn.send(new JSONObject().put("protocol", "ResultNotify").put("version", 3).put("data", data).toString());
	}

	/**
	 * Sends a SyncMessage (message: the JSON text the app gets) to the user's connections: the one
	 * of device when it is not null, each but exceptDevice otherwise. Returns how many got it.
	 */
	public int sendSync(String userId, String appId, String device, String exceptDevice, String message) {
		int sent = 0;
		try {
			JSONObject data = new JSONObject().put("app_id", appId).put("user_id", userId).put("message", message);
			String frame = new JSONObject().put("protocol", "SyncMessage").put("version", 3).put("data", data).toString();
			for (Map.Entry<WebSocket, Binding> e : bindings.entrySet()) {
				Binding b = e.getValue();
				if (b.userId.equals(userId) && (device == null ? !b.deviceId.equals(exceptDevice) : b.deviceId.equals(device))
						&& e.getKey().isOpen()) {
					e.getKey().send(frame);
					sent++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sent;
	}

	/** Sends a BroadcastMessage (message: its JSON text, {mt, ct, md}) to every connection; returns its msg_id. */
	public String broadcastMessage(String message) throws Exception {
		String id;
		synchronized (this) {
			id = String.valueOf(nextMessageId++);
		}
		JSONObject data = new JSONObject().put("msg_id", id).put("message", message);
		broadcast(new JSONObject().put("protocol", "BroadcastMessage").put("version", 3).put("data", data).toString());
		return id;
	}

	/** Whether the user's device is connected and bound. */
	public boolean isOnline(String userId, String deviceId) {
		for (Binding b : bindings.values()) {
			if (b.userId.equals(userId) && b.deviceId.equals(deviceId)) {
				return true;
			}
		}
		return false;
	}

	/** The heartbeats the device has sent. */
	public int heartbeats(String deviceId) {
		Integer n = heartbeats.get(deviceId);
		return n == null ? 0 : n;
	}

	/** The MsgNotify answers to broadcasts, as their data JSON. */
	public List<String> notices() {
		synchronized (notices) {
			return new ArrayList<String>(notices);
		}
	}

	/** Closes the device's connections from the server side. */
	public void drop(String deviceId) {
		for (Map.Entry<WebSocket, Binding> e : bindings.entrySet()) {
			if (e.getValue().deviceId.equals(deviceId)) {
				e.getKey().close(1001, "dropped");
			}
		}
	}
}
