package com.mx.garralia.skin.skincenter;

/** The skin a grid cell shows (the cell's tag): its row of the skins table. */
final class SkinItem {
	long id;
	int status;
	int kind;
	/** The skin's picture file. */
	String imageUrl;
	String thumbnail;
}
