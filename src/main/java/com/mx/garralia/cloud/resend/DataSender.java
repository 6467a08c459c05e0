package com.mx.garralia.cloud.resend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mx.garralia.cloud.CloudUtils;
import com.mx.garralia.cloud.resend.model.ResendItem;
import com.mx.garralia.cloud.resend.model.ResendTask;

/** Sends items to the user's other devices; a send that fails for good ends in the resend dialog. */
public abstract class DataSender {
	protected Context context;

	/** Starts sending; the sender's callbacks go on from the handler's thread. */
	public abstract void send(ResendTask task, Handler handler);

	/** A send failed for good. */
	public abstract void handleSendDataError(ResendTask task);

	/** Offers to send the item again. */
	public abstract void showResendDialog(ResendItem item);

	/** -15 when the item's file is gone, so sending again cannot help; -1 for any other failure. */
	public int resolveErrorCode(ResendItem item) {
		if (item.filePath != null && !"downloading".equals(item.status) && CloudUtils.checkFile(item.filePath) != 0) {
			return -15;
		}
		return -1;
	}

	/** On the main thread: says the file is gone (-15), or shows the resend dialog. */
	public void notifySendError(String fileName, final int code, final ResendItem item) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (code == -15) {
					CloudUtils.showError(context, code);
				} else {
					showResendDialog(item);
				}
			}
		});
	}
}
