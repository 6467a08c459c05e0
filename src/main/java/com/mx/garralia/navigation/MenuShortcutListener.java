package com.mx.garralia.navigation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;

/**
 * Puts a shortcut to the menu's card on the home screen (the launcher's install-shortcut
 * broadcast): it opens the card's address in the browser. Then the menu closes.
 */
final class MenuShortcutListener implements View.OnClickListener {
	final QuickDialMenu menu;

	MenuShortcutListener(QuickDialMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View view) {
		Context context = menu.homeView.getContext();
		Cursor cursor = (Cursor) menu.homeView.adapter.getItem(menu.position);
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(cursor.getColumnIndex("url"))));
		open.setClass(context, MxBrowserActivity.class);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, cursor.getString(cursor.getColumnIndex("title")));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.qd_shortcut));
		context.sendBroadcast(shortcut);
		menu.homeView.gridView.dismissPopup();
	}
}
