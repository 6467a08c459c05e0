package com.mx.garralia.skin.skincenter;

import android.content.Intent;

import java.io.File;

/** Changes to the skins of a page that go beyond one row: deleting a skin with its files. */
public final class SkinCenterController {
	final DiySkinPage page;

	SkinCenterController(DiySkinPage page) {
		this.page = page;
	}

	/**
	 * Deletes the skin's row, picture and thumbnail. When it was the DIY skin in use, the window
	 * goes back to the default background.
	 */
	void deleteSkin(SkinItem item) {
		SkinDatabase.delete(item.id);
		if (item.imageUrl != null) {
			new File(item.imageUrl).delete();
			if (item.imageUrl.equals(SkinUtils.getString(page.activity, "diy_skin_pic"))) {
				SkinUtils.putString(page.activity, "diy_skin_pic", "");
				page.activity.sendBroadcast(new Intent("com.mx.action.skin.changed"));
			}
		}
		if (item.thumbnail != null) {
			new File(item.thumbnail).delete();
		}
		page.handler.sendMessage(page.handler.obtainMessage());
	}
}
