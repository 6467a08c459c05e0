// Stand-in for the sign-in servers that com.mx.melberio talks to: password and SNS login, profile query, online time, avatar upload and modify, register, SMS code and country name.
package com.mx.melberio;

import com.mx.garralia.StandInServer;
import com.mx.util.AesCipher;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * One server for every sign-in host (they differ only by path). It knows the accounts it was given
 * and those registered since; a login hands out a fresh hash key and MAXAUTH token, which the
 * profile, online-time and avatar requests must then carry. SMS codes are not sent anywhere: they
 * are printed and kept in smsCode() as the outbox. Login result codes: 1 ok, 101 bad request, 102 no
 * such account, 103 wrong password, 104 bad key.
 */
public class AccountServer extends StandInServer {
	private static final String KEY = "YOUR_ENCRYPTION_KEY";
	private static final long CODE_LIFETIME = 10 * 60 * 1000;

	/** A user as the server keeps it. */
	private static class Account {
		int id;
		String name;
		String password;
		String nickname;
		String key = "";
		String maxauth = "";
		String avatarUrl = "";
		String updateTime = "0";
		long onlineMillis;
		long lastReport;
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> byName = new HashMap<String, Account>();
	private final Map<Integer, Account> byId = new HashMap<Integer, Account>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	/** "country mobile" to {code, time sent}. */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private int nextId = 10001;

	/** ssl null: plain HTTP. accounts: account name to password. */
	public AccountServer(String address, int port, SSLContext ssl, Map<String, String> accounts) throws IOException {
		super(address, port, ssl, "/");
		for (Map.Entry<String, String> e : accounts.entrySet())
			addAccount(e.getKey(), e.getValue());
	}

	/** The last SMS code sent to this phone, or null. */
	public synchronized String smsCode(String country, String mobile) {
		String[] sent = codes.get(country + " " + mobile);
		return sent == null ? null : sent[0];
	}

	private synchronized Account addAccount(String name, String password) {
		Account a = new Account();
		a.id = nextId++;
		a.name = name;
		a.password = password;
		a.nickname = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
		byName.put(name, a);
		byId.put(a.id, a);
		return a;
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/avatar/")) {
			found(ex, "image/png", avatars.get(path.substring("/avatar/".length())));
			return;
		}
		String body = text(ex);
		JSONObject out;
		if (path.equals("/v2/login")) {
			out = login(new JSONObject(body), ex);
		} else if (path.equals("/v1/sns/login")) {
			JSONObject in = new JSONObject(unframe(form(body).get("data")));
			out = login(new JSONObject().put("account", in.optString("sns_id"))
					.put("password", sha256(in.optString("sns_key"))), ex);
			reply(ex, 200, "text/plain", "ENC:0\r\n\r\n" + out);
			return;
		} else if (path.equals("/mx3/query")) {
			JSONObject in = new JSONObject(unframe(form(body).get("data")));
			Account a = byId.get(in.optInt("user_id"));
			if (a == null || !a.key.equals(in.optString("key"))) {
				out = new JSONObject().put("result", "104");
			} else {
				out = new JSONObject().put("Nickname", a.nickname).put("UpdateTime", a.updateTime)
						.put("AvatarURL", a.avatarUrl).put("Point", "0").put("Grade", "1")
						.put("OnlineTime", String.valueOf(a.onlineMillis / 60000));
			}
			reply(ex, 200, "text/plain", "ENC:0\r\n\r\n" + out);
			return;
		} else if (path.equals("/set")) {
			out = online(new JSONObject(body));
		} else if (path.equals("/uploadavatar")) {
			Map<String, String> f = form(body);
			Account a = signedIn(f);
			String file = f.get("avatar_file");
			if (a == null || file == null || !file.contains(",")) {
				out = new JSONObject().put("code", "1");
			} else {
				String name = a.id + "-" + Integer.toHexString(random.nextInt()) + ".png";
				avatars.put(name, Base64.getDecoder().decode(file.substring(file.indexOf(',') + 1)));
				out = new JSONObject().put("avatar_link", address(ex) + "/avatar/" + name);
			}
		} else if (path.equals("/modify")) {
			Map<String, String> f = form(body);
			Account a = signedIn(f);
			String link = f.get("avatar_link");
			if (a == null || link == null || !avatars.containsKey(link.substring(link.lastIndexOf('/') + 1))) {
				out = new JSONObject().put("code", "1");
			} else {
				a.avatarUrl = link;
				a.updateTime = String.valueOf(System.currentTimeMillis() / 1000);
				out = new JSONObject().put("code", "0");
			}
		} else if (path.equals("/register")) {
			out = register(form(body));
		} else if (path.equals("/getMobileVcode")) {
			out = sendCode(form(body));
		} else if (path.equals("/getCountryName")) {
			String name = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
			out = name.length() == 0 ? new JSONObject().put("code", 1) : new JSONObject().put("code", 0).put("name", name);
		} else {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		reply(ex, 200, "application/json", out.toString());
	}

	private JSONObject login(JSONObject in, HttpExchange ex) throws Exception {
		String name = in.optString("account");
		if (name.length() == 0)
			return new JSONObject().put("result", "101");
		Account a = byName.get(name);
		if (a == null)
			return new JSONObject().put("result", "102");
		if (!sha256(a.password).equals(in.optString("password")))
			return new JSONObject().put("result", "103");
		a.key = token();
		a.maxauth = token();
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		return new JSONObject().put("result", "1").put("key", a.key).put("user_id", String.valueOf(a.id))
				.put("region_domain", host.contains("browser-cn.") ? "cn" : "com").put("maxauth", a.maxauth);
	}

	/** status 0 starts an online session, anything else adds the time since the last report. */
	private JSONObject online(JSONObject in) throws Exception {
		Account a = byId.get(in.optInt("user_id"));
		JSONObject out = new JSONObject().put("user_id", in.optString("user_id"));
		if (a == null || !a.key.equals(in.optString("key")))
			return out.put("result", "104");
		long now = System.currentTimeMillis();
		if (in.optInt("status") != 0 && a.lastReport > 0)
			a.onlineMillis += now - a.lastReport;
		a.lastReport = now;
		return out.put("result", "1").put("time_interval", "5");
	}

	/** The account a signed form (uid, hashkey and the encrypted key) comes from, or null. */
	private Account signedIn(Map<String, String> f) throws Exception {
		Account a = f.get("uid") == null ? null : byId.get(Integer.valueOf(f.get("uid")));
		if (a == null || !a.key.equals(f.get("hashkey")) || f.get("key") == null)
			return null;
		JSONObject key = new JSONObject(AesCipher.decrypt(Base64.getDecoder().decode(f.get("key")), KEY));
		return key.optInt("user_id") == a.id && a.key.equals(key.optString("hashkey")) ? a : null;
	}

	private JSONObject register(Map<String, String> f) throws Exception {
		String type = f.get("accounttype");
		String password = f.get("password");
		String name;
		if (password == null || type == null) {
			return fail("param_error");
		} else if (type.equals("email")) {
			name = f.get("email");
			if (name == null)
				return fail("param_error");
			if (!name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return fail("email_error");
			if (byName.containsKey(name))
				return fail("email_exist");
		} else if (type.equals("mobile")) {
			name = f.get("mobile");
			String country = f.get("country");
			String code = f.get("mobilecode");
			if (name == null || code == null)
				return fail("param_error");
			if (country == null || country.length() == 0)
				return fail("county_error");
			if (!name.matches("[0-9]{5,15}"))
				return fail("mobile_error");
			if (byName.containsKey(name))
				return fail("mobile_exist");
			String[] sent = codes.get(country + " " + name);
			if (sent == null || !sent[0].equals(code))
				return fail("mobilecode_error");
			if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME)
				return fail("mobilecode_expired");
			codes.remove(country + " " + name);
		} else {
			return fail("param_error");
		}
		if (password.length() < 6)
			return fail("password_error");
		addAccount(name, password);
		return new JSONObject().put("code", 0).put("msg", "ok");
	}

	private JSONObject sendCode(Map<String, String> f) throws Exception {
		String country = f.get("country");
		String mobile = f.get("mobile");
		if (country == null || mobile == null)
			return fail("param_error");
		if (country.length() == 0)
			return fail("country_unsupported");
		if (!mobile.matches("[0-9]{5,15}"))
			return fail("mobile_error");
		if (byName.containsKey(mobile))
			return fail("mobile_exists");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(country + " " + mobile, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		System.out.println("SMS to " + country + " " + mobile + ": " + code);
		return new JSONObject().put("code", 0).put("msg", "ok");
	}

	private static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("code", 1).put("msg", msg);
	}

	/** The body of "ENC:h\r\n\r\n<body>" sent base64-encoded: h 0 plain, 1 AES. */
	private static String unframe(String data) throws Exception {
		byte[] raw = Base64.getDecoder().decode(data);
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		int pos = text.indexOf("\r\n\r\n");
		byte[] block = text.substring(pos + 4).getBytes(StandardCharsets.ISO_8859_1);
		if (text.charAt(pos - 1) == '1')
			return AesCipher.decrypt(block, KEY);
		return new String(block, StandardCharsets.UTF_8);
	}

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	private static String sha256(String text) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes()))
			s.append(String.format("%02x", x));
		return s.toString();
	}
}
