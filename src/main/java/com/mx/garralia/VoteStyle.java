package com.mx.garralia;

/** The two looks of the rate-the-app dialog: a plain rating request, or the Google+ one with its picture. */
enum VoteStyle {
	STYLE_RATING, STYLE_GPLUS
}
