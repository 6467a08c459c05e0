package com.mx.garralia.download;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

/**
 * Entry points of the download list: start-up, and the row actions of the downloads screen, which
 * all go through the provider so that DownloadWorker follows them.
 */
public final class DownloadInitializer {

	/** At start-up, starts the rows that are waiting or were running when the app last stopped. */
	public static void initialize(Activity activity) {
		DownloadWorker.onChange(activity.getApplicationContext());
	}

	/** Queues a rejected or reset row (status 700 or 0) again; the worker starts it. */
	public static void resumeDownload(Context context, int id, int control, int supportRange, String file) {
		ContentValues values = new ContentValues();
		values.put("status", 190);
		values.put("control", 0);
		context.getContentResolver().update(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id),
				values, null, null);
	}

	/** 0 runs the download, 1 pauses it. */
	public static void setDownloadControl(Context context, int id, int control) {
		ContentValues values = new ContentValues();
		values.put("control", control);
		context.getContentResolver().update(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id),
				values, null, null);
	}

	/** Makes every list showing the downloads read them again. */
	public static void refreshDownloadList(Context context) {
		context.getContentResolver().notifyChange(DownloadContract.CONTENT_URI, null);
	}

	/** Logs a tapped row; 61440 + id marks a cancel. */
	public static void logDownloadId(Context context, int id) {
		Log.d("Download", "control tapped, id=" + id);
	}
}
