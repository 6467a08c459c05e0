package com.mx.garralia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Static network helpers: one-shot text fetches and file downloads (null or false on any failure),
 * query-string parsing and the connectivity check.
 */
public class NetworkUtils {

	/** Told the bytes written so far and the total length (-1 when unknown) during a download. */
	public interface DownloadListener {
		void onProgress(long done, long total);
	}

	/** The reply text of a GET, or null on a non-200 status or any error. */
	public static String fetchText(String url) {
		try {
			return new HttpClient().getContent(url, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String fetchString(String url) {
		return fetchText(url);
	}

	/** Saves the body of a 200 reply to path; a failed download leaves no file behind. */
	public static boolean downloadToFile(String url, String path, DownloadListener listener) {
		File file = new File(path);
		try {
			HttpResponse response = new HttpClient().request(url, 0);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null)
				return false;
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (listener != null)
						listener.onProgress(done, entity.getContentLength());
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}

	public static boolean download(String url, String path, DownloadListener listener) {
		return downloadToFile(url, path, listener);
	}

	/** Puts each URL-decoded name=value pair of qs into out; a name without '=' gets "". */
	public static void parseQueryString(String qs, Map<String, String> out) {
		for (String pair : qs.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			try {
				String name = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
				out.put(name, eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "");
			} catch (Exception e) {
				// a malformed %-escape: the pair is skipped
			}
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}
}
