package com.mx.garralia.cloud.resend;

import android.app.Dialog;
import android.content.Context;

import com.mx.garralia.cloud.resend.model.ResendItem;

/** The dialog that offers to send a failed item again; DSNDDataSender.showResendDialog fills it. */
final class ResendDialog extends Dialog {
	final DSNDDataSender sender;
	final ResendItem item;

	ResendDialog(DSNDDataSender sender, Context context, ResendItem item) {
		super(context);
		this.sender = sender;
		this.item = item;
	}
}
