// Stand-in for the skin server that lists and serves the default DIY skin pictures (skin.browser-cn.example /diypic/).
package com.mx.garralia.skin.skincenter;

import com.mx.garralia.StandInServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds pictures by file name. GET /diypic/list answers the list the app reads,
 * {@code <diypics><pic url="http://HOST/diypic/NAME"/>...</diypics>} (HOST as the request named it);
 * GET /diypic/NAME answers that picture. Other paths are not found.
 */
public class DiyPictureServer extends StandInServer {
	private final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();

	public DiyPictureServer(String address, int port) throws IOException {
		super(address, port, null, "/diypic/");
	}

	public synchronized void add(String name, byte[] picture) {
		pictures.put(name, picture);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/diypic/".length());
		byte[] body;
		String type;
		if (name.equals("list")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<diypics>\n");
			for (String picture : pictures.keySet()) {
				xml.append("<pic url=\"").append(address(ex)).append("/diypic/").append(picture).append("\"/>\n");
			}
			body = xml.append("</diypics>\n").toString().getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=UTF-8";
		} else if (pictures.containsKey(name)) {
			body = pictures.get(name);
			type = name.endsWith(".png") ? "image/png" : "image/jpeg";
		} else {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		reply(ex, 200, type, body);
	}
}
