package com.mx.garralia.download;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.preferences.PreferenceManager2;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names downloads after their address, Content-Disposition and MIME type, and queues plain downloads
 * into the download folder (the download path preference).
 */
public final class DownloadHelper {
	/** filename="a.pdf", filename=a.pdf or filename*=UTF-8''a%20b.pdf */
	private static final Pattern DISPOSITION = Pattern.compile(
			"filename(\\*)?\\s*=\\s*(?:[\\w-]+'[\\w-]*')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

	private static DownloadHelper instance;

	public static synchronized DownloadHelper getInstance() {
		if (instance == null) {
			instance = new DownloadHelper();
		}
		return instance;
	}

	/** Makes sure the download folder exists. */
	public static void init() {
		new File(PreferenceManager2.getInstance().downloadPath).mkdirs();
	}

	public String getFileNameFromUrl(String url, String contentDisposition, String mimeType) {
		return buildFileName(url, contentDisposition, mimeType);
	}

	/**
	 * The name the Content-Disposition gives, else the last segment of the address's path, else
	 * "downloadfile"; a name without an extension gets the one of its MIME type, when known.
	 */
	public static String buildFileName(String url, String contentDisposition, String mimeType) {
		String name = null;
		if (contentDisposition != null) {
			Matcher m = DISPOSITION.matcher(contentDisposition);
			if (m.find()) {
				name = m.group(1) != null ? Uri.decode(m.group(2)) : m.group(2);
				name = name.substring(name.lastIndexOf('/') + 1).trim();
			}
		}
		if (TextUtils.isEmpty(name) && url != null) {
			name = Uri.parse(url).getLastPathSegment();
		}
		if (TextUtils.isEmpty(name)) {
			name = "downloadfile";
		}
		if (name.indexOf('.') < 0 && mimeType != null) {
			String type = mimeType.toLowerCase(Locale.ENGLISH);
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
			if (ext == null && type.equals("text/html")) {
				ext = "html";
			} else if (ext == null && type.equals("text/plain")) {
				ext = "txt";
			}
			if (ext != null) {
				name += "." + ext;
			}
		}
		return name;
	}

	/** Downloads the address into the download folder under the given name. */
	public static void startDownload(Activity activity, String url, String fileName) {
		queue(activity, url, new File(PreferenceManager2.getInstance().downloadPath, fileName), null, null, null, 0);
	}

	/** Queues a plain HTTP download (status 190) with the browser's cookies for the address. */
	static Uri queue(Context context, String url, File file, String userAgent, String referer,
			String mimeType, long size) {
		ContentValues values = new ContentValues();
		values.put("uri", url);
		values.put("_data", file.getPath());
		values.put("title", file.getName());
		values.put("hint", file.getName());
		values.put("useragent", userAgent);
		values.put("referer", referer);
		values.put("cookiedata", CookieManager.getInstance().getCookie(url));
		values.put("mimetype", mimeType);
		values.put("total_bytes", size > 0 ? size : 0);
		values.put("type", "normal");
		values.put("status", 190);
		values.put("control", 0);
		return context.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
	}

	// Adds rows to the download list: finished files saved elsewhere, and images saved from a page.

	/** Adds a row as given (platform download columns); a row with status 190 starts downloading. */
	public static Uri insertDownload(Activity activity, ContentValues values) {
		return activity.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
	}

	/**
	 * Downloads an address from a page into the download folder the save dialog shows, under the name
	 * the user chose, sending the page as referer. Saving to the cloud disk is not done here: the file
	 * is downloaded locally.
	 */
	public static void startDownload(Activity activity, String url, String sourceUrl, String fileName,
			String referer, boolean toCloud) {
		File file = new File(AppEnvironment.downloadCacheDir, new File(fileName).getName());
		DownloadHelper.queue(activity, url, file, null, referer, null, 0);
		Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
	}
}
