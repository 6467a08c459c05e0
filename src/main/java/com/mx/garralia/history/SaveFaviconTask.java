package com.mx.garralia.history;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.mx.garralia.DatabaseManager;

import java.io.ByteArrayOutputStream;

/** Stores a page's icon (as PNG) in its history rows. */
final class SaveFaviconTask implements Runnable {
	final Bitmap bitmap;
	final String url;

	SaveFaviconTask(Bitmap bitmap, String url) {
		this.bitmap = bitmap;
		this.url = url;
	}

	@Override
	public void run() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		ContentValues values = new ContentValues();
		values.put("favicon", out.toByteArray());
		DatabaseManager.getInstance().getDatabase().update("history", values, "url=?", new String[] { url });
	}
}
