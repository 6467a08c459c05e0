package com.mx.garralia.download;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;

import java.io.File;

/** Adds rows to the download list: finished files saved elsewhere, and images saved from a page. */
public final class DownloadHelper2 {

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
