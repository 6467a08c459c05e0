package com.mx.garralia.skin.skincenter;

import android.os.Handler;
import android.os.Message;

/** Any message reads the skins table again and shows it in the page's grid. */
final class RefreshHandler extends Handler {
	final DiySkinPage page;

	RefreshHandler(DiySkinPage page) {
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		// changeCursor closes the cursor shown until now
		page.skinCenterAdapter.changeCursor(SkinDatabase.query());
	}
}
