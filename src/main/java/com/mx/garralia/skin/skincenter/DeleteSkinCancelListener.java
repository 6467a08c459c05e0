package com.mx.garralia.skin.skincenter;

import android.content.DialogInterface;

/** Cancel in the delete question: the skin stays. */
final class DeleteSkinCancelListener implements DialogInterface.OnClickListener {
	final DiySkinPage owner;

	DeleteSkinCancelListener(DiySkinPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
