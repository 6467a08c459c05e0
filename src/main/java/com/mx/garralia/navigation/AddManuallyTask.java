package com.mx.garralia.navigation;

/**
 * Adds the dial typed in by hand: message 0 when added, 1 when the address is in quick dial
 * already.
 */
final class AddManuallyTask implements Runnable {
	final QuickDialAddManuallyFragment fragment;
	final String title;
	final String url;

	AddManuallyTask(QuickDialAddManuallyFragment fragment, String title, String url) {
		this.fragment = fragment;
		this.title = title;
		this.url = url;
	}

	@Override
	public final void run() {
		if (NavigationHelper.isInQuickDial(url)) {
			fragment.handler.sendEmptyMessage(1);
		} else if (NavigationHelper.addUserDial(title, url, null, null) != -1) {
			fragment.handler.sendEmptyMessage(0);
		}
	}
}
