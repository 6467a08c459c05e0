package com.mx.garralia.navigation;

import android.net.Uri;
import android.os.Message;
import android.widget.ImageView;

import com.mx.garralia.net.NetworkUtils;

import java.io.File;

/**
 * The favicon of a recommended site's page. Without download it shows the cached favicon, if any,
 * in the view; with download (the site is being added) it fetches the favicon into the cache while
 * the view shows the loading mark, then the done mark.
 */
final class IconFetchTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	final String pageUrl;
	final boolean shouldDownload;
	final ImageView icon;

	IconFetchTask(QuickDialRecommendFragment fragment, String pageUrl, boolean shouldDownload, ImageView icon) {
		this.fragment = fragment;
		this.pageUrl = pageUrl;
		this.shouldDownload = shouldDownload;
		this.icon = icon;
	}

	@Override
	public final void run() {
		Uri page = Uri.parse(pageUrl);
		String faviconUrl = page.getScheme() + "://" + page.getHost() + "/favicon.ico";
		String path = QuickDialRecommendFragment.getCachePath(faviconUrl);
		if (shouldDownload) {
			showLoading(true);
			if (!new File(path).exists()) {
				NetworkUtils.download(faviconUrl, path, null);
			}
			showLoading(false);
		} else if (new File(path).exists()) {
			QuickDialRecommendFragment.sendIconBitmap(fragment, path, icon);
		}
	}

	private void showLoading(boolean loading) {
		Message msg = fragment.handler.obtainMessage(QuickDialRecommendFragment.MSG_SHOW_LOADING);
		msg.obj = new Object[] { icon, loading };
		fragment.handler.sendMessage(msg);
	}
}
