package com.mx.garralia.addons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.messagebox.SimpleMessageBox;
import com.mx.core.AppBroadcaster;
import com.mx.core.Skinnable;

/**
 * Shows the message bar that com.mx.garralia.MX_MESSAGE_BAR asks for (extras message, cmdtext:
 * the button's text, pending_action: what the button sends, with this intent's other extras and
 * "type" saying how), and starts the downloads that com.mx.garralia.DOWNLOAD asks for (extras
 * url, filename). The bar goes in the window's frame given, whose context is the activity.
 */
public final class MessageBarReceiver implements Skinnable {
	private final FrameLayout parent;
	private SimpleMessageBox box;

	public MessageBarReceiver(FrameLayout parent) {
		this.parent = parent;
	}

	public void register() {
		AppBroadcaster.getInstance().register("com.mx.garralia.MX_MESSAGE_BAR", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.DOWNLOAD", this);
	}

	public void unregister() {
		AppBroadcaster.getInstance().unregister(this);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if ("com.mx.garralia.MX_MESSAGE_BAR".equals(intent.getAction())) {
			if (box == null) {
				box = new SimpleMessageBox(parent.getContext());
			}
			Intent pending = new Intent(intent).setAction(intent.getStringExtra("pending_action"));
			box.show(parent, intent.getStringExtra("message"), intent.getStringExtra("cmdtext"), pending);
		} else {
			DownloadHelper.startDownload((Activity) parent.getContext(), intent.getStringExtra("url"),
					intent.getStringExtra("filename"));
		}
	}
}
