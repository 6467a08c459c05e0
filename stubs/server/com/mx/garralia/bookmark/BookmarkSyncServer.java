// Stand-in for the bookmark sync server (http://bookmark.sync.browser-com.example and -cn): a versioned store of each user's bookmarks.
package com.mx.garralia.bookmark;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

/**
 * Keeps, per user, the bookmark file last uploaded (deflated m2fav XML, as the client writes it)
 * and its version, which each upload raises by one. POST /v1/ver/<uid> {app, device} answers
 * {"version":"<n>"} ("0": nothing stored). POST /v1/pre_dl/<uid> {app, device, hash_key} opens a
 * download session {"session_id"}; GET /v1/dl_blk/<uid>/<sid> serves the stored file. POST
 * /v1/pre_up/<uid> {app, device, hash_key, file_key (md5 of the XML), zip_file_size, file_size}
 * opens an upload session; POST /v1/up_blk/<uid>/<sid> with the deflated XML stores it when its
 * sizes and md5 match what pre_up announced (else 400), and answers {"result":"ok","version"}.
 */
public class BookmarkSyncServer {

	/** What a user has stored. */
	private static final class Store {
		int version;
		byte[] file;
	}

	/** An open download or upload. */
	private static final class Session {
		final String id = UUID.randomUUID().toString().replace("-", "");
		String uid;
		byte[] file;
		String fileKey;
		long zipSize;
		long size;
	}

	private final HttpServer server;
	private final Map<String, Store> stores = new HashMap<String, Store>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	public BookmarkSyncServer(String address, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/", ex -> {
			try {
				serve(ex);
			} catch (Exception e) {
				e.printStackTrace();
				reply(ex, 500, new byte[0]);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The version stored for the user, 0 when nothing is. */
	public synchronized int version(String uid) {
		Store store = stores.get(uid);
		return store == null ? 0 : store.version;
	}

	private synchronized void serve(HttpExchange ex) throws Exception {
		String[] parts = ex.getRequestURI().getPath().split("/");
		byte[] body = read(ex.getRequestBody());
		if (parts.length < 4 || !parts[1].equals("v1")) {
			reply(ex, 404, new byte[0]);
			return;
		}
		String action = parts[2];
		String uid = parts[3];
		Store store = stores.get(uid);
		if (action.equals("ver")) {
			json(ex, new JSONObject().put("version", String.valueOf(store == null ? 0 : store.version)));
		} else if (action.equals("pre_dl")) {
			JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
			if (in.optString("hash_key").isEmpty() || store == null) {
				reply(ex, store == null ? 404 : 403, new byte[0]);
				return;
			}
			Session s = open(uid);
			s.file = store.file;
			json(ex, new JSONObject().put("session_id", s.id));
		} else if (action.equals("dl_blk") && parts.length == 5) {
			Session s = sessions.remove(parts[4]);
			if (s == null || !s.uid.equals(uid) || s.file == null) {
				reply(ex, 404, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			reply(ex, 200, s.file);
		} else if (action.equals("pre_up")) {
			JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
			if (in.optString("hash_key").isEmpty()) {
				reply(ex, 403, new byte[0]);
				return;
			}
			Session s = open(uid);
			s.fileKey = in.getString("file_key");
			s.zipSize = in.getLong("zip_file_size");
			s.size = in.getLong("file_size");
			json(ex, new JSONObject().put("session_id", s.id));
		} else if (action.equals("up_blk") && parts.length == 5) {
			Session s = sessions.remove(parts[4]);
			if (s == null || !s.uid.equals(uid) || s.fileKey == null) {
				reply(ex, 404, new byte[0]);
				return;
			}
			byte[] xml = read(new InflaterInputStream(new ByteArrayInputStream(body)));
			if (body.length != s.zipSize || xml.length != s.size || !md5(xml).equals(s.fileKey)) {
				json(ex, 400, new JSONObject().put("result", "error"));
				return;
			}
			if (store == null) {
				store = new Store();
				stores.put(uid, store);
			}
			store.file = body;
			store.version++;
			json(ex, new JSONObject().put("result", "ok").put("version", String.valueOf(store.version)));
		} else {
			reply(ex, 404, new byte[0]);
		}
	}

	private Session open(String uid) {
		Session s = new Session();
		s.uid = uid;
		sessions.put(s.id, s);
		return s;
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void json(HttpExchange ex, JSONObject body) throws IOException {
		json(ex, 200, body);
	}

	private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		reply(ex, status, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
