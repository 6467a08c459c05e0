package com.mx.garralia.tabsync;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.net.HttpClient;
import com.mx.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipInputStream;

/**
 * The transfers of the tab list sync. Downloaded blocks and the unzipped list go to the data
 * folder (AppEnvironment.dataDir); the list inside the zip is AES-encrypted with key.
 */
final class FileTransfer {
	/** The AES key of sync_tab.json. */
	static String key = "YOUR_ENCRYPTION_KEY";

	/** POSTs the body; the reply's text, or null when the request fails. */
	static String request(URL url, byte[] body) {
		try {
			HttpURLConnection c = HttpClient.openConnection(url);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readAll(c.getInputStream()), "UTF-8");
		} catch (IOException e) {
			DebugLog.error();
			return null;
		}
	}

	/** Saves what the URL serves as the file in the data folder; false when that fails. */
	static boolean download(URL url, String file) {
		try {
			HttpURLConnection c = HttpClient.openConnection(url);
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			FileOutputStream out = new FileOutputStream(new File(AppEnvironment.dataDir, file));
			out.write(readAll(c.getInputStream()));
			out.close();
			return true;
		} catch (IOException e) {
			DebugLog.error();
			return false;
		}
	}

	/** Writes the first entry of the zip in the data folder there as outName, then deletes the zip. */
	static boolean unzip(String zip, String outName) {
		File zipFile = new File(AppEnvironment.dataDir, zip);
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
			try {
				if (in.getNextEntry() == null) {
					return false;
				}
				FileOutputStream out = new FileOutputStream(new File(AppEnvironment.dataDir, outName));
				out.write(readAll(in));
				out.close();
				return true;
			} finally {
				in.close();
				zipFile.delete();
			}
		} catch (IOException e) {
			DebugLog.error();
			return false;
		}
	}

	/** Tells the server that the download session is over. */
	static void endSession(String sessionId) {
		try {
			request(new URL(TabSyncManager.endDownloadUrl + sessionId), new byte[0]);
		} catch (IOException e) {
			DebugLog.error();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
