package com.mx.garralia.cloud.resend;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.mx.garralia.cloud.resend.model.ResendItem;

/** Back closes the resend dialog (which is not cancelable otherwise), giving the item up. */
final class ResendDismissKeyListener implements DialogInterface.OnKeyListener {
	final DSNDDataSender sender;
	final ResendItem item;

	ResendDismissKeyListener(DSNDDataSender sender, ResendItem item) {
		this.sender = sender;
		this.item = item;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
		}
		return true;
	}
}
