// Stand-in for the statistics servers: activation and session reports (stats.example), MTK activation (activation.example), the reader's read log (log.datacenter.*.vendor.example) and the daily usage zip (upload.example).
package com.mx.garralia.statistics;

import com.mx.garralia.StandInServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Receives the browser's reports and keeps them, decrypted:
 * <ul>
 * <li>GET /v4/enc?keyid=default&amp;data=D: D is Base64 of the AES report JSON (key by host:
 * activation.example the MTK key, other hosts the statistics key); kept in reports();</li>
 * <li>POST /mx4/android_userreadlog/ (multipart, parts keyid and data, data URL-encoded Base64 of
 * the AES read log); kept in readLogs();</li>
 * <li>POST /android/ueip (multipart, part "file"): the day's usage zip, kept in uploads() by its file
 * name.</li>
 * </ul>
 * Each answers 200 when it could read what it got, 400 otherwise. ssl null: plain HTTP.
 */
public class StatsServer extends StandInServer {
	static final String STATS_KEY = "AES_KEY_PLACEHOLDER";
	static final String MTK_KEY = "AES_KEY_16_BYTES";
	static final String READ_LOG_KEY = "YOUR_AES_KEY_16B";

	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private final List<JSONObject> readLogs = new ArrayList<JSONObject>();
	private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

	public StatsServer(String address, int port, SSLContext ssl) throws IOException {
		super(address, port, ssl, "/");
	}

	/** The reports received by GET, in order (activation "pt":"firstconn", session "duration", MTK "preload", ...). */
	public synchronized List<JSONObject> reports() {
		return new ArrayList<JSONObject>(reports);
	}

	/** The read logs received: {v, vt, count, readed: [...]}. */
	public synchronized List<JSONObject> readLogs() {
		return new ArrayList<JSONObject>(readLogs);
	}

	/** The usage zips received, by file name. */
	public synchronized Map<String, byte[]> uploads() {
		return new LinkedHashMap<String, byte[]>(uploads);
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		boolean read;
		try {
			read = receive(ex);
		} catch (Exception e) {
			read = false;
		}
		ex.sendResponseHeaders(read ? 200 : 400, -1);
	}

	private boolean receive(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (path.equals("/v4/enc")) {
			String data = query(ex).get("data");
			JSONObject report = new JSONObject(decrypt(data, host != null && host.startsWith("activation.") ? MTK_KEY : STATS_KEY));
			synchronized (this) {
				reports.add(report);
			}
			return true;
		}
		if (!"POST".equals(ex.getRequestMethod())) {
			return false;
		}
		Map<String, Part> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"),
				ex.getRequestBody().readAllBytes());
		if (path.startsWith("/mx4/android_userreadlog")) {
			JSONObject log = new JSONObject(decrypt(URLDecoder.decode(parts.get("data").text(), "UTF-8"), READ_LOG_KEY));
			synchronized (this) {
				readLogs.add(log);
			}
			return true;
		}
		if (path.equals("/android/ueip")) {
			Part file = parts.get("file");
			synchronized (this) {
				uploads.put(file.fileName, file.body);
			}
			return true;
		}
		return false;
	}

	private static String decrypt(String base64, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		byte[] raw = key.getBytes(StandardCharsets.UTF_8);
		// as the app's cipher: a key of another length than 16, 24 or 32 bytes is cut or padded to 16
		if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
			raw = Arrays.copyOf(raw, 16);
		}
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private static class Part {
		String fileName;
		byte[] body;

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** The parts of a multipart/form-data body, by name. */
	private static Map<String, Part> multipart(String contentType, byte[] body) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).split(";")[0].trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2; // past the delimiter's CRLF
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0 || body[start + delimiter.length] == '-') {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			Part part = new Part();
			part.body = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // the part's own CRLF ends before the delimiter
			String name = null;
			for (String field : headers.split(";")) {
				field = field.trim();
				if (field.startsWith("name=")) {
					name = unquote(field.substring(5));
				} else if (field.startsWith("filename=")) {
					part.fileName = unquote(field.substring(9));
				}
			}
			parts.put(name, part);
			start = next;
		}
		return parts;
	}

	private static String unquote(String s) {
		s = s.split("\r\n")[0].trim();
		return s.startsWith("\"") ? s.substring(1, s.lastIndexOf('"')) : s;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
