// Stand-in for the device server (https://device-u.cloudsync.example): keeps each user's bound devices; a device is online while the push server has it bound.
package com.mx.garralia.cloud;

import com.mx.garralia.StandInServer;
import com.mx.garralia.cloud.push.PushServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST /device/bind/<user> (JSON: device_id and its details) binds or updates the device: it
 * keeps the details, the first bind time, the last login time and the login count, answers
 * {"device_id"} and tells the user's other devices (dmgt). POST /device/status/<user> (JSON:
 * device_id) answers {"device_online":[..],"device_offline":[..]} with every device of the user,
 * or {"result":20} when the asking device is not bound. Keys are not checked.
 */
public class DeviceServer extends StandInServer {
	private static final String[] FIELDS = { "device_name", "device_resolution", "device_type", "language",
			"os_version", "device_ip", "client_version", "device_port" };

	private final PushServer push;
	/** user to device id to device */
	private final Map<String, Map<String, JSONObject>> devices = new HashMap<String, Map<String, JSONObject>>();

	public DeviceServer(String address, int port, SSLContext ssl, PushServer push) throws IOException {
		super(address, port, ssl, "/device/");
		this.push = push;
	}

	@Override
	protected void serve(HttpExchange ex) throws Exception {
		String[] path = ex.getRequestURI().getPath().split("/");
		if (path.length != 4 || !"POST".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String user = path[3];
		JSONObject in = new JSONObject(text(ex));
		String deviceId = in.optString("device_id");
		JSONObject out;
		if ("bind".equals(path[2])) {
			out = deviceId.length() == 0 ? new JSONObject().put("result", 10).put("message", "no device id")
					: bind(user, deviceId, in);
		} else if ("status".equals(path[2])) {
			out = status(user, deviceId);
		} else {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		reply(ex, 200, "application/json", out.toString());
	}

	private JSONObject bind(String user, String deviceId, JSONObject in) throws Exception {
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		synchronized (devices) {
			Map<String, JSONObject> mine = devices.computeIfAbsent(user, u -> new LinkedHashMap<String, JSONObject>());
			JSONObject device = mine.get(deviceId);
			if (device == null) {
				device = new JSONObject().put("device_id", deviceId).put("bind_time", now).put("login_count", "0");
				mine.put(deviceId, device);
			}
			for (String field : FIELDS) {
				device.put(field, in.optString(field));
			}
			device.put("last_login_time", now);
			device.put("login_count", String.valueOf(Integer.parseInt(device.getString("login_count")) + 1));
		}
		push.sendSync(user, "dmgt", null, deviceId, new JSONObject().put("action", "bind").put("device_id", deviceId)
				.toString());
		return new JSONObject().put("device_id", deviceId);
	}

	private JSONObject status(String user, String deviceId) throws Exception {
		JSONArray online = new JSONArray();
		JSONArray offline = new JSONArray();
		synchronized (devices) {
			Map<String, JSONObject> mine = devices.get(user);
			if (mine == null || !mine.containsKey(deviceId)) {
				return new JSONObject().put("result", 20).put("message", "device not bound");
			}
			for (JSONObject device : mine.values()) {
				(push.isOnline(user, device.getString("device_id")) ? online : offline).put(device);
			}
		}
		return new JSONObject().put("device_online", online).put("device_offline", offline);
	}
}
