package com.mx.garralia.skin.skincenter;

import android.content.DialogInterface;

/** OK in the delete question: the skin goes. */
final class DeleteSkinConfirmListener implements DialogInterface.OnClickListener {
	final DiySkinPage owner;
	final SkinItem item;

	DeleteSkinConfirmListener(DiySkinPage owner, SkinItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.skinCenterController.deleteSkin(item);
	}
}
