package com.mx.garralia.navigation;

import com.mx.util.FileUtils;

import java.io.File;

/**
 * Shows a page of recommended sites from its cached copy at once, then fetches the page again to
 * bring the copy up to date.
 */
final class LocalPageLoadTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	final File cache;
	final int page;

	LocalPageLoadTask(QuickDialRecommendFragment fragment, File cache, int page) {
		this.fragment = fragment;
		this.cache = cache;
		this.page = page;
	}

	@Override
	public final void run() {
		String data = FileUtils.readString(cache);
		if (data != null) {
			fragment.parseResponse(data);
		}
		fragment.downloadPage(page, cache);
	}
}
