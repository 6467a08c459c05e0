package com.mx.garralia.cloud.resend;

import android.os.Handler;
import android.os.Looper;

import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.cloud.resend.model.ResendItem;

/**
 * Goes on with a send when its upload ends: an uploaded item gets its message sent; after a failed
 * upload the item is sent again the sender's other way, whose failure then shows the resend dialog.
 */
final class ResendFileSyncCallback extends SimpleFileSyncCallback {
	final DSNDDataSender sender;

	ResendFileSyncCallback(DSNDDataSender sender) {
		this.sender = sender;
	}

	@Override
	public void onResult(Object tag, String key, int result) {
		ResendItem item = (ResendItem) tag;
		Handler handler = sender.handler != null ? sender.handler : new Handler(Looper.getMainLooper());
		if (result == 0) {
			item.status = "uploaded";
			handler.post(new ResendSendRunnable(this, item));
		} else {
			handler.post(new ResendRetryRunnable(this, item));
		}
	}
}
