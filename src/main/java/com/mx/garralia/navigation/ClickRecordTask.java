package com.mx.garralia.navigation;

import com.mx.garralia.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Adds a recommended site to quick dial, with the site's icon when it has been fetched; an address
 * already in quick dial is not added twice.
 */
final class ClickRecordTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	final String url;
	final String title;
	final String iconUrl;

	ClickRecordTask(QuickDialRecommendFragment fragment, String url, String title, String iconUrl) {
		this.fragment = fragment;
		this.url = url;
		this.title = title;
		this.iconUrl = iconUrl;
	}

	@Override
	public final void run() {
		if (NavigationHelper.isInQuickDial(url)) {
			fragment.handler.post(new Runnable() {
				@Override
				public void run() {
					QuickDialRecommendFragment.showToast(fragment.getActivity(), R.string.toast_already_in_quickdial);
				}
			});
			return;
		}
		byte[] icon = null;
		File file = new File(QuickDialRecommendFragment.getCachePath(iconUrl));
		try {
			if (file.exists()) {
				icon = Files.readAllBytes(file.toPath());
			}
		} catch (IOException e) {
			// the dial goes in without its icon
		}
		if (NavigationHelper.addUserDial(title, url, icon, iconUrl) != -1) {
			fragment.handler.sendEmptyMessage(QuickDialRecommendFragment.MSG_ADDED);
		}
	}
}
