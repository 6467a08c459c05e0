/*
 * Handles the delayed messages that showTip queues: MSG_SHOW_TIP shows the carried Toast again,
 * and MSG_RESET_TIP clears the manager's toastShowing flag.
 */
package com.mx.garralia;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class TipHandler extends Handler {
	final GuideTipManager owner;

	TipHandler(GuideTipManager manager) {
		this.owner = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == GuideTipManager.MSG_SHOW_TIP) {
			// 显示当前Toast
			((Toast) msg.obj).show();
		} else if (msg.what == GuideTipManager.MSG_RESET_TIP){
			owner.toastShowing = false;
		}
	}
}
