package com.mx.garralia.cloud.resend;

import android.app.Dialog;
import android.view.View;

import com.mx.garralia.cloud.resend.model.ResendItem;

/** The resend dialog's cancel: the item is given up. */
final class ResendCancelClickListener implements View.OnClickListener {
	final DSNDDataSender sender;
	final ResendItem item;
	final Dialog dialog;

	ResendCancelClickListener(DSNDDataSender sender, ResendItem item, Dialog dialog) {
		this.sender = sender;
		this.item = item;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
