// Stand-in for the browser's configuration server (mm.browser-cn.example, mm.browser-global.example): the update.jsp configuration XML and the resource files, changelog and notification it names.
package com.mx.garralia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves, from what it holds, the configuration XML that ServerConfigParser reads:
 * <pre>
 * GET /mxbrowser/update.jsp?... ->
 * &lt;update&gt;
 *   &lt;resource&gt;&lt;item name="topsites" version="2" url="http://HOST/mxbrowser/res/topsites"/&gt;...&lt;/resource&gt;
 *   &lt;version&gt;&lt;item name="browser" package="P" version="CODE" url="APK" autoupdate="true|false"/&gt;
 *     &lt;item name="message" url="http://HOST/mxbrowser/changelog"/&gt;&lt;/version&gt;
 *   &lt;notification&gt;&lt;item version="N" url="http://HOST/mxbrowser/notification"/&gt;&lt;/notification&gt;
 *   &lt;configuration&gt;&lt;item key="K" value="V" option="write-if-no-set|write-on-first|"/&gt;...&lt;/configuration&gt;
 * &lt;/update&gt;
 * </pre>
 * and the files it names, each made from what the server holds: topsites
 * ({"topsites":[{title, url, keywords "a;b"}]}), special_ua_websites (a "host user-agent" line a
 * site), search_engine_identifier (&lt;engines&gt;&lt;engine host keys/&gt;&lt;/engines&gt;), addons
 * (&lt;addons&gt;&lt;addon package name versionCode versionName icon url/&gt;&lt;/addons&gt;), the
 * notification text and the new version's changelog. A resource's version goes up each time it
 * changes; only the resources that hold something are listed. The vote server (VoteServer) shares
 * this server's host and so its HttpServer (getHttpServer()).
 */
public class ConfigServer extends StandInServer {
	private static class Setting {
		String value;
		String option;
	}

	private final Map<String, Setting> settings = new LinkedHashMap<String, Setting>();
	private final Map<String, Integer> versions = new LinkedHashMap<String, Integer>();
	private final List<String[]> topSites = new ArrayList<String[]>();
	private final Map<String, String> userAgents = new LinkedHashMap<String, String>();
	private final Map<String, String> engines = new LinkedHashMap<String, String>();
	private final List<String[]> addons = new ArrayList<String[]>();
	private String notification;
	private String appPackage;
	private int appVersion;
	private String appUrl;
	private String changelog = "";
	private boolean autoUpdate = true;

	public ConfigServer(String address, int port) throws IOException {
		super(address, port, null, "/mxbrowser/");
	}

	public HttpServer getHttpServer() {
		return server;
	}

	/** A preference the browser is to write; option "write-if-no-set", "write-on-first" or "" (always). */
	public synchronized void setConfiguration(String key, String value, String option) {
		Setting s = new Setting();
		s.value = value;
		s.option = option;
		settings.put(key, s);
	}

	/** A site offered in the address bar's suggestions; keywords are the words that find it. */
	public synchronized void addTopSite(String title, String url, String... keywords) {
		topSites.add(new String[] { title, url, String.join(";", keywords) });
		changed("topsites");
	}

	/** A site that gets its own user agent. */
	public synchronized void addUserAgentSite(String host, String userAgent) {
		userAgents.put(host, userAgent);
		changed("special_ua_websites");
	}

	/** A search engine's result-page host and the query parameters ("q" or "word,wd") holding the words. */
	public synchronized void addSearchEngine(String host, String keys) {
		engines.put(host, keys);
		changed("search_engine_identifier");
	}

	/** An add-on of the market list. */
	public synchronized void addAddon(String packageName, String name, int versionCode, String versionName,
			String iconUrl, String apkUrl) {
		addons.add(new String[] { packageName, name, Integer.toString(versionCode), versionName, iconUrl, apkUrl });
		changed("addons");
	}

	/** A notification for the browser to show; each one given is a new version. */
	public synchronized void setNotification(String text) {
		notification = text;
		changed("notification");
	}

	/** The newest version of the app with this package: its version code, APK address and changes. */
	public synchronized void setVersion(String packageName, int versionCode, String apkUrl, String changes,
			boolean autoUpdate) {
		appPackage = packageName;
		appVersion = versionCode;
		appUrl = apkUrl;
		changelog = changes;
		this.autoUpdate = autoUpdate;
	}

	private void changed(String resource) {
		Integer v = versions.get(resource);
		versions.put(resource, v == null ? 1 : v + 1);
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String base = address(ex) + "/mxbrowser/";
		String body;
		String type = "text/plain; charset=UTF-8";
		synchronized (this) {
			if (path.equals("/mxbrowser/update.jsp")) {
				body = configuration(base);
				type = "text/xml; charset=UTF-8";
			} else if (path.equals("/mxbrowser/changelog")) {
				body = changelog;
			} else if (path.equals("/mxbrowser/notification")) {
				body = notification;
			} else if (path.startsWith("/mxbrowser/res/")) {
				body = resource(path.substring("/mxbrowser/res/".length()));
			} else {
				body = null;
			}
		}
		found(ex, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	private String configuration(String base) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<resource>\n");
		for (Map.Entry<String, Integer> r : versions.entrySet()) {
			if (!r.getKey().equals("notification")) {
				xml.append("<item name=\"").append(r.getKey()).append("\" version=\"").append(r.getValue())
						.append("\" url=\"").append(base).append("res/").append(r.getKey()).append("\"/>\n");
			}
		}
		xml.append("</resource>\n");
		if (appPackage != null) {
			xml.append("<version>\n<item name=\"browser\" package=\"").append(attr(appPackage)).append("\" version=\"")
					.append(appVersion).append("\" url=\"").append(attr(appUrl)).append("\" autoupdate=\"")
					.append(autoUpdate).append("\"/>\n<item name=\"message\" url=\"").append(base)
					.append("changelog\"/>\n</version>\n");
		}
		if (notification != null) {
			xml.append("<notification>\n<item version=\"").append(versions.get("notification")).append("\" url=\"")
					.append(base).append("notification\"/>\n</notification>\n");
		}
		// the settings come last: the browser marks the configuration loaded when it has read them
		xml.append("<configuration>\n");
		for (Map.Entry<String, Setting> s : settings.entrySet()) {
			xml.append("<item key=\"").append(attr(s.getKey())).append("\" value=\"").append(attr(s.getValue().value))
					.append("\" option=\"").append(attr(s.getValue().option)).append("\"/>\n");
		}
		return xml.append("</configuration>\n</update>\n").toString();
	}

	private String resource(String name) {
		if (!versions.containsKey(name) || name.equals("notification")) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		if (name.equals("topsites")) {
			try {
				JSONArray sites = new JSONArray();
				for (String[] site : topSites) {
					sites.put(new JSONObject().put("title", site[0]).put("url", site[1]).put("keywords", site[2]));
				}
				return new JSONObject().put("topsites", sites).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		} else if (name.equals("special_ua_websites")) {
			for (Map.Entry<String, String> site : userAgents.entrySet()) {
				text.append(site.getKey()).append(' ').append(site.getValue()).append('\n');
			}
		} else if (name.equals("search_engine_identifier")) {
			text.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<engines>\n");
			for (Map.Entry<String, String> engine : engines.entrySet()) {
				text.append("<engine host=\"").append(attr(engine.getKey())).append("\" keys=\"")
						.append(attr(engine.getValue())).append("\"/>\n");
			}
			text.append("</engines>\n");
		} else if (name.equals("addons")) {
			text.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<addons>\n");
			for (String[] a : addons) {
				text.append("<addon package=\"").append(attr(a[0])).append("\" name=\"").append(attr(a[1]))
						.append("\" versionCode=\"").append(a[2]).append("\" versionName=\"").append(attr(a[3]))
						.append("\" icon=\"").append(attr(a[4])).append("\" url=\"").append(attr(a[5])).append("\"/>\n");
			}
			text.append("</addons>\n");
		}
		return text.toString();
	}

	private static String attr(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
