// Stand-in for the bookmark sync server (http://bookmark.sync.browser-com.example and -cn): a versioned store of each user's bookmarks.
package com.mx.garralia.bookmark;

import com.mx.garralia.StandInServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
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
public class BookmarkSyncServer extends StandInServer {

	/** What a user has stored. */
	private static final class Store {
		int version;
		byte[] file;
	}

	/** An open download or upload. */
	private static final class Session extends StandInServer.Session {
		String fileKey;
		long zipSize;
		long size;
	}

	private final Map<String, Store> stores = new HashMap<String, Store>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	public BookmarkSyncServer(String address, int port) throws IOException {
		super(address, port, null, "/");
	}

	/** The version stored for the user, 0 when nothing is. */
	public synchronized int version(String uid) {
		Store store = stores.get(uid);
		return store == null ? 0 : store.version;
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws Exception {
		String[] parts = ex.getRequestURI().getPath().split("/");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (parts.length < 4 || !parts[1].equals("v1")) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String action = parts[2];
		String uid = parts[3];
		Store store = stores.get(uid);
		if (action.equals("ver")) {
			json(ex, 200, new JSONObject().put("version", String.valueOf(store == null ? 0 : store.version)));
		} else if (action.equals("pre_dl")) {
			JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
			if (in.optString("hash_key").isEmpty() || store == null) {
				ex.sendResponseHeaders(store == null ? 404 : 403, -1);
				return;
			}
			Session s = open(sessions, uid, new Session());
			s.file = store.file;
			json(ex, 200, new JSONObject().put("session_id", s.id));
		} else if (action.equals("dl_blk") && parts.length == 5) {
			Session s = sessions.remove(parts[4]);
			if (s == null || !s.uid.equals(uid) || s.file == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			reply(ex, 200, "application/octet-stream", s.file);
		} else if (action.equals("pre_up")) {
			JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
			if (in.optString("hash_key").isEmpty()) {
				ex.sendResponseHeaders(403, -1);
				return;
			}
			Session s = open(sessions, uid, new Session());
			s.fileKey = in.getString("file_key");
			s.zipSize = in.getLong("zip_file_size");
			s.size = in.getLong("file_size");
			json(ex, 200, new JSONObject().put("session_id", s.id));
		} else if (action.equals("up_blk") && parts.length == 5) {
			Session s = sessions.remove(parts[4]);
			if (s == null || !s.uid.equals(uid) || s.fileKey == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] xml = new InflaterInputStream(new ByteArrayInputStream(body)).readAllBytes();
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
			json(ex, 200, new JSONObject().put("result", "ok").put("version", String.valueOf(store.version)));
		} else {
			ex.sendResponseHeaders(404, -1);
		}
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
