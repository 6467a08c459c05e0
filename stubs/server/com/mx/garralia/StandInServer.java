// What the HTTP(S) stand-in servers of stubs/server share: the server on its address and port, reading requests and answering them, and the sessions of the sync stand-ins.
package com.mx.garralia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

/**
 * A stand-in serves each request under its path with serve(). What serve() throws is printed and
 * answered 500 (when nothing was answered yet); the exchange is closed after each request.
 */
public abstract class StandInServer {
	public static final String JSON = "application/json; charset=UTF-8";

	/** Serves one request. */
	public interface Handler {
		void serve(HttpExchange ex) throws Exception;
	}

	/** A download or upload of the sync stand-ins, under a fresh id. */
	public static class Session {
		public final String id = UUID.randomUUID().toString().replace("-", "");
		public String uid;
		public byte[] file;
	}

	protected final HttpServer server;
	/** "https" or "http", as the server speaks. */
	protected final String scheme;

	/** Serves the requests under path; ssl null: plain HTTP. */
	protected StandInServer(String address, int port, SSLContext ssl, String path) throws IOException {
		InetSocketAddress bind = new InetSocketAddress(address, port);
		if (ssl != null) {
			HttpsServer https = HttpsServer.create(bind, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = https;
		} else {
			server = HttpServer.create(bind, 0);
		}
		scheme = ssl == null ? "http" : "https";
		handle(server, path, this::serve);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	protected abstract void serve(HttpExchange ex) throws Exception;

	/** Has handler serve the requests under path of server (also a server another stand-in owns). */
	public static void handle(HttpServer server, String path, Handler handler) {
		server.createContext(path, ex -> {
			try {
				handler.serve(ex);
			} catch (Exception e) {
				e.printStackTrace();
				if (ex.getResponseCode() == -1) {
					ex.sendResponseHeaders(500, -1);
				}
			} finally {
				ex.close();
			}
		});
	}

	/** The address of this server as the request named it: "scheme://host[:port]". */
	protected String address(HttpExchange ex) {
		return scheme + "://" + ex.getRequestHeaders().getFirst("Host");
	}

	/** The request body as text. */
	protected static String text(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The parameters of the request's query. */
	protected static Map<String, String> query(HttpExchange ex) {
		return form(ex.getRequestURI().getRawQuery());
	}

	/** The decoded pairs of a query or form body ("a=1&b"; a name without "=" has ""); null: none. */
	protected static Map<String, String> form(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	/** s as a whole number, or null when it is none. */
	protected static Integer number(String s) {
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Answers status with body, of type (an empty body: none). */
	protected static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	protected static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Answers status with a JSON text (a JSONObject, JSONArray or its text). */
	protected static void json(HttpExchange ex, int status, Object body) throws IOException {
		reply(ex, status, JSON, body.toString());
	}

	/** Answers 200 with body, or 404 when body is null. */
	protected static void found(HttpExchange ex, String type, byte[] body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			reply(ex, 200, type, body);
		}
	}

	/** Keeps the user's session s under its id. */
	protected static <S extends Session> S open(Map<String, S> sessions, String uid, S s) {
		s.uid = uid;
		sessions.put(s.id, s);
		return s;
	}
}
