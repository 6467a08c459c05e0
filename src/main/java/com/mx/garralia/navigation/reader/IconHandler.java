package com.mx.garralia.navigation.reader;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mx.garralia.net.NetworkUtils;
import com.mx.core.TaskExecutor;

import java.lang.ref.SoftReference;
import java.util.HashSet;

/**
 * Gets the results of an IconCache's loads on the main thread: 2 a loaded thumbnail (kept and
 * shown), 1 an item with no stored file (its icon_url is downloaded to the reader's cache once,
 * then loaded), 3 the end of an item's load.
 */
final class IconHandler extends Handler {
	final IconCache cache;
	final ReaderAdapter adapter;
	private final HashSet<Integer> downloads = new HashSet<Integer>();

	IconHandler(IconCache cache, ReaderAdapter adapter) {
		super(Looper.getMainLooper());
		this.cache = cache;
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 1:
			if (downloads.add(msg.arg1)) {
				download(msg.arg1);
			}
			break;
		case 2:
			cache.iconCache.put(msg.arg1, new SoftReference<Bitmap>((Bitmap) msg.obj));
			adapter.notifyDataSetChanged();
			break;
		case 3:
			cache.pendingTaskIds.remove(msg.arg1);
			break;
		}
	}

	private void download(final int itemId) {
		final String sectionId = cache.sectionId;
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Cursor c = ReaderDao.queryItem(sectionId, itemId);
				String url = c.moveToFirst() ? c.getString(c.getColumnIndex("icon_url")) : null;
				c.close();
				if (TextUtils.isEmpty(url)) {
					return;
				}
				String path = ReaderUtils.buildIconFilePath(sectionId, itemId, url, "icon");
				if (NetworkUtils.download(url, path, null)) {
					ReaderDao.setItemIconPath(sectionId, itemId, path);
					post(new Runnable() {
						@Override
						public void run() {
							// the default icon cached meanwhile goes, so the next bind loads the file
							cache.iconCache.remove(itemId);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}
}
