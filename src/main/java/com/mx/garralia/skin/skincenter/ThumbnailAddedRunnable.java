package com.mx.garralia.skin.skincenter;

import android.content.Intent;

import com.mx.core.AppBroadcaster;

/** Posted once a picture's thumbnail and row are made: tells the skin center pages to show the new skin. */
final class ThumbnailAddedRunnable implements Runnable {
	final ThumbnailTask task;
	final String path;

	ThumbnailAddedRunnable(ThumbnailTask task, String path) {
		this.task = task;
		this.path = path;
	}

	@Override
	public void run() {
		AppBroadcaster.getInstance().send(new Intent("skin_center_refresh_data_broadcast").putExtra("path", path));
	}
}
