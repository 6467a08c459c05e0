// Stand-in for the tab list sync server (http://addons.sync.com.vendor.example and .cn.): stores each device's tab list and serves a device the lists of the user's other devices.
package com.mx.garralia.tabsync;

import com.mx.garralia.StandInServer;
import com.mx.util.AesCipher;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Under /v3/<app id>/<uid>/QURET05fREFUQQ/ (base64 "ADDON_DATA"). The file is a zip holding
 * sync_tab.json, AES-encrypted: {"values":[[urlencoded title, urlencoded url], ...]}. Requests are
 * JSON {app, device, hash_key[, version][, file_size]}; a missing hash_key is refused (403).
 * POST ver answers {"version"}: 0 when no other device of the user has a list, else the user's
 * version, which every stored list raises. POST pre_dl gathers the other devices' tabs into one
 * file and answers {session_id, file_size, max_block_size}; GET dl_blk/<sid>?begin=&end= serves
 * those bytes (end included); end_dl/<sid> closes the session. POST pre_up {file_size} answers
 * {session_id, max_block_size}; POST up_blk/<sid>?begin=&end= takes the bytes; end_up/<sid> stores
 * the file as the device's list and answers {"version"} (400 when the file does not read).
 */
public class TabSyncServer extends StandInServer {
	private static final String KEY = "YOUR_ENCRYPTION_KEY";
	private static final int MAX_BLOCK = 1024 * 1024;

	/** A user's lists by device, and their version. */
	private static final class User {
		final Map<String, JSONArray> lists = new LinkedHashMap<String, JSONArray>();
		int version;
	}

	/** A download (file set) or an upload (file filled by blocks) of one device. */
	private static final class Session extends StandInServer.Session {
		String device;
		boolean upload;
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	public TabSyncServer(String address, int port) throws IOException {
		super(address, port, null, "/");
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws Exception {
		// "", "v3", app id, uid, "QURET05fREFUQQ", action[, session]
		String[] parts = ex.getRequestURI().getPath().split("/");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (parts.length < 6 || !parts[1].equals("v3") || !parts[4].equals("QURET05fREFUQQ")) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String uid = parts[3];
		String action = parts[5];
		User user = users.get(uid);
		if (user == null) {
			user = new User();
			users.put(uid, user);
		}
		if (parts.length == 7) {
			Session s = sessions.get(parts[6]);
			if (s == null || !s.uid.equals(uid)) {
				ex.sendResponseHeaders(404, -1);
			} else if (action.equals("dl_blk") && !s.upload) {
				Map<String, String> q = query(ex);
				int begin = Integer.parseInt(q.get("begin"));
				int end = Integer.parseInt(q.get("end"));
				reply(ex, 200, "application/octet-stream",
						Arrays.copyOfRange(s.file, begin, Math.min(end + 1, s.file.length)));
			} else if (action.equals("end_dl") && !s.upload) {
				sessions.remove(parts[6]);
				json(ex, 200, new JSONObject().put("result", "ok"));
			} else if (action.equals("up_blk") && s.upload) {
				int begin = Integer.parseInt(query(ex).get("begin"));
				System.arraycopy(body, 0, s.file, begin, Math.min(body.length, s.file.length - begin));
				json(ex, 200, new JSONObject().put("result", "ok"));
			} else if (action.equals("end_up") && s.upload) {
				sessions.remove(parts[6]);
				JSONArray values = readList(s.file);
				if (values == null) {
					json(ex, 400, new JSONObject().put("result", "error"));
					return;
				}
				user.lists.put(s.device, values);
				user.version++;
				json(ex, 200, new JSONObject().put("version", user.version));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
			return;
		}
		JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
		String device = in.optString("device");
		if (in.optString("hash_key").isEmpty()) {
			ex.sendResponseHeaders(403, -1);
			return;
		}
		if (action.equals("ver")) {
			json(ex, 200, new JSONObject().put("version", others(user, device).length() == 0 ? 0 : user.version));
		} else if (action.equals("pre_dl")) {
			Session s = open(sessions, uid, new Session());
			s.device = device;
			s.file = writeList(others(user, device));
			json(ex, 200, new JSONObject().put("session_id", s.id).put("file_size", s.file.length)
					.put("max_block_size", MAX_BLOCK));
		} else if (action.equals("pre_up")) {
			Session s = open(sessions, uid, new Session());
			s.device = device;
			s.upload = true;
			s.file = new byte[in.getInt("file_size")];
			json(ex, 200, new JSONObject().put("session_id", s.id).put("max_block_size", MAX_BLOCK));
		} else {
			ex.sendResponseHeaders(404, -1);
		}
	}

	/** The tabs of every device of the user but this one, in the order the devices first sent theirs. */
	private static JSONArray others(User user, String device) {
		JSONArray all = new JSONArray();
		for (Map.Entry<String, JSONArray> e : user.lists.entrySet()) {
			if (!e.getKey().equals(device)) {
				for (int i = 0; i < e.getValue().length(); i++) {
					all.put(e.getValue().opt(i));
				}
			}
		}
		return all;
	}

	private static byte[] writeList(JSONArray values) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("sync_tab.json"));
		zip.write(AesCipher.encrypt(new JSONObject().put("values", values).toString(), KEY));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** The values of an uploaded file, or null when it is no zip of an encrypted list. */
	private static JSONArray readList(byte[] file) {
		try {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file));
			if (zip.getNextEntry() == null) {
				return null;
			}
			return new JSONObject(AesCipher.decrypt(zip.readAllBytes(), KEY)).getJSONArray("values");
		} catch (Exception e) {
			return null;
		}
	}
}
