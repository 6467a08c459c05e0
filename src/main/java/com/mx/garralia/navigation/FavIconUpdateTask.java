/*
 * Background job that downloads a favicon into a local file. Only when the download reports
 * success does it pass that file path and the target image view to the fragment to be turned into
 * a bitmap.
 */
package com.mx.garralia.navigation;

import android.net.Uri;
import android.widget.ImageView;

import com.mx.garralia.net.NetworkUtils;
import com.mx.util.DebugLog;

final class FavIconUpdateTask implements Runnable {

	final QuickDialRecommendFragment fragment;
	final String iconUrl;
	final String localPath;
	final ImageView imageView;
	
	FavIconUpdateTask(QuickDialRecommendFragment fragment, String iconUrl, String localPath, ImageView imageView) {
		this.fragment = fragment;
		this.iconUrl = iconUrl;
		this.localPath = localPath;
		this.imageView = imageView;
	}
	
	@Override
	public final void run() {
		String debugInfo = (new StringBuilder("asyncUpdateFavIcon from web iconUrl=")).append(this.iconUrl).append(";localPath=").append(localPath).toString();
		DebugLog.trace();
    	// The stored URL is percent-decoded before downloading, while the field keeps the encoded
    	// value.
    	String iconUrl = Uri.decode(this.iconUrl);
		if(NetworkUtils.download(iconUrl, localPath, null)) 
			QuickDialRecommendFragment.sendIconBitmap(fragment, localPath, imageView);
    }
}
