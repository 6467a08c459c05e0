package com.mx.garralia.skin.skincenter;

import android.database.Cursor;

import com.mx.garralia.AppEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Makes skins (thumbnail and row) of the default DIY pictures that are not in the skins table yet,
 * nor on their way there: the page's download task and its own load task both run this.
 */
final class DiyPicLoadTask implements Runnable {
	/** The pictures each page has started a ThumbnailTask for. */
	private static final Map<DiySkinPage, Set<String>> started = new WeakHashMap<DiySkinPage, Set<String>>();

	final DiySkinPage page;

	DiyPicLoadTask(DiySkinPage page) {
		this.page = page;
	}

	/** Where the default DIY pictures are saved. */
	static File defaultPictureDir() {
		return new File(AppEnvironment.diySkinDir, "default");
	}

	@Override
	public void run() {
		File[] files = defaultPictureDir().listFiles();
		if (files == null) {
			return;
		}
		HashSet<String> known = new HashSet<String>();
		Cursor cursor = SkinDatabase.query();
		while (cursor.moveToNext()) {
			known.add(cursor.getString(cursor.getColumnIndexOrThrow("path")));
		}
		cursor.close();
		synchronized (started) {
			Set<String> mine = started.get(page);
			if (mine == null) {
				mine = new HashSet<String>();
				started.put(page, mine);
			}
			for (File file : files) {
				final String path = file.getPath();
				if (file.isFile() && !file.getName().startsWith("thumbnail_") && !known.contains(path) && mine.add(path)) {
					// AsyncTasks start on the UI thread
					page.handler.post(new Runnable() {
						@Override
						public void run() {
							new ThumbnailTask(page).execute(new String[] { path });
						}
					});
				}
			}
		}
	}
}
