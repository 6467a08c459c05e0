package com.mx.garralia.skin.skincenter;

/** Gets the pictures that become DIY skins: the default ones and those the user picks. */
interface DiyPictureCallback {

	/** Fetches the default DIY pictures once, and makes skins of those not in the list yet. */
	void loadDiyPicture();

	/** Makes a skin (thumbnail and row) of the picture file; null is ignored. */
	void downloadSkin(String path);
}
