package com.mx.garralia.skin.skincenter;

import android.content.DialogInterface;

/** The picture-source chooser: item 0 takes a photo, item 1 picks a picture from the gallery. */
final class DiyPicSourceListener implements DialogInterface.OnClickListener {
	final DiySkinPage owner;

	DiyPicSourceListener(DiySkinPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			owner.diyPicBridge.takePhoto();
		} else if (which == 1) {
			owner.diyPicBridge.pickPicture();
		}
	}
}
