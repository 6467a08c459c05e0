package com.mx.garralia.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store about files the browser saved, so they show up in the gallery.
 */
public final class MediaFileUtils {

	public static void notifyFileSaved(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
