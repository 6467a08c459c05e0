package com.mx.garralia.skin.skincenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** OK in the no-SD-card hint: opens the storage settings. */
final class SdCardHintConfirmListener implements DialogInterface.OnClickListener {
	final DiySkinPage owner;

	SdCardHintConfirmListener(DiySkinPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
	}
}
