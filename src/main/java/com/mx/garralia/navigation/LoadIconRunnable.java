/*
 * Passes its stored string straight to the fragment's sendIconBitmap, the same call
 * FavIconUpdateTask makes after a download. No fetch happens here.
 */
package com.mx.garralia.navigation;

import android.widget.ImageView;

import com.mx.util.DebugLog;

final class LoadIconRunnable implements Runnable {

	final QuickDialRecommendFragment fragment;
	final String iconUrl;
	final ImageView imageView;
	
	LoadIconRunnable(QuickDialRecommendFragment fragment, String iconUrl, ImageView imageView) {
		this.fragment = fragment;
		this.iconUrl = iconUrl;
		this.imageView = imageView;
	}
	
	@Override
	public final void run() {
		DebugLog.trace();
		QuickDialRecommendFragment.sendIconBitmap(fragment, iconUrl, imageView);
	}
}
