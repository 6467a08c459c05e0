package com.mx.garralia.skin.skincenter;

import android.content.Context;

import com.mx.garralia.task.DownloadTask;
import com.mx.core.MxActivity;

import java.net.MalformedURLException;

/**
 * Fetches the list of default DIY pictures; the callback saves each picture it names. Once some
 * came, they are not fetched again, and they are made skins.
 */
final class DiyPicDownloadTask extends DownloadTask {
	final DiySkinPage page;
	final DiyPicDownloadCallback callback;

	DiyPicDownloadTask(DiySkinPage page, MxActivity activity, String url, DiyPicDownloadCallback callback)
			throws MalformedURLException {
		super(activity, url, callback);
		this.page = page;
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();
		if (callback.saved > 0) {
			page.activity.getSharedPreferences("skin", Context.MODE_PRIVATE).edit()
					.putBoolean("diypic_is_downloaded", true).commit();
			new DiyPicLoadTask(page).run();
		}
	}
}
