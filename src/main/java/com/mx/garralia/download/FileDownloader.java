package com.mx.garralia.download;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.garralia.preferences.PreferenceManager2;

import java.io.File;

/** Starts downloads from a web page: saving the page itself, and links the page hands to the download listener. */
public final class FileDownloader {

	/** Saves the address (the current page) as dir/fileName. */
	public static void startDownload(Activity activity, String url, String fileName, String dir) {
		DownloadHelper.queue(activity, url, new File(dir, fileName), null, null, null, 0);
		Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Downloads a link into the download folder (the download path preference), named from its address,
	 * Content-Disposition and MIME type. The handler then gets a message (what 0) whose obj is the new
	 * row's address.
	 */
	public static void startDownload(Activity activity, String url, String userAgent, String contentDisposition,
			String mimeType, long size, Handler handler) {
		String name = DownloadHelper.buildFileName(url, contentDisposition, mimeType);
		Uri row = DownloadHelper.queue(activity, url, new File(PreferenceManager2.getInstance().downloadPath, name),
				userAgent, null, mimeType, size);
		Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
		if (handler != null) {
			handler.obtainMessage(0, row).sendToTarget();
		}
	}
}
