package com.mx.garralia.task;

import android.content.Context;

import com.mx.core.parser.XmlParseHandler;
import com.mx.util.DebugLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** Fetches an XML document and feeds it, event by event, to a parse handler. */
public class DownloadTask implements Runnable {
	final Context context;
	final URL url;
	final XmlParseHandler handler;

	public DownloadTask(Context context, String url, XmlParseHandler handler) throws MalformedURLException {
		this.context = context;
		this.url = new URL(url);
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try (InputStream in = conn.getInputStream()) {
				handler.parse(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			DebugLog.error();
		}
	}
}
