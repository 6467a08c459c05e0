package com.mx.garralia.skin.skincenter;

import android.database.Cursor;

import com.mx.garralia.AppEnvironment;

import java.io.File;
import java.util.HashSet;

/** Makes skins (thumbnail and row) of the default DIY pictures that are not in the skins table yet. */
final class DiyPicLoadTask implements Runnable {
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
		for (File file : files) {
			final String path = file.getPath();
			if (file.isFile() && !file.getName().startsWith("thumbnail_") && !known.contains(path)) {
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
