package com.mx.garralia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mx.garralia.widget.MxAlertDialog;
import com.mx.core.AppBroadcaster;

/**
 * The new-version prompt of a background update check. ServerConfigParser sends it message 100 a
 * little after start-up when the server names a newer version; it then hands the version intent
 * (com.mx.action.VERSION_UPDATE with new_version_url and changelog) to the app's broadcasts, where
 * the browser window picks it up and shows the prompt (showPrompt).
 */
final class UpdatePromptHandler extends Handler {
	final ServerConfigParser parser;
	private final Intent intent;

	UpdatePromptHandler(ServerConfigParser parser, Looper looper, Intent intent) {
		super(looper);
		this.parser = parser;
		this.intent = intent;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100) {
			AppBroadcaster.getInstance().broadcast(intent);
		}
	}

	/** Asks whether to get the new version, with its changelog; Update opens its address in a new tab. */
	static void showPrompt(final MxBrowserActivity activity, Intent intent) {
		final String url = intent.getStringExtra("new_version_url");
		new MxAlertDialog.Builder(activity)
				.setTitle(R.string.update_title)
				.setMessage(intent.getStringExtra("changelog"))
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.openUrl(url, true);
					}
				})
				.setNegativeButton(R.string.update_later, null)
				.create().show();
	}
}
