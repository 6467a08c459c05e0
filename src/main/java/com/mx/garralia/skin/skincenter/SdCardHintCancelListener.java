package com.mx.garralia.skin.skincenter;

import android.content.DialogInterface;

/** Cancel in the no-SD-card hint. */
final class SdCardHintCancelListener implements DialogInterface.OnClickListener {
	final DiySkinPage owner;

	SdCardHintCancelListener(DiySkinPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
