package com.mx.garralia.baseui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Once a new tab has slid into the strip, scrolls the strip to the current tab and redraws the overlaps. */
final class AppearingAnimatorListener extends AnimatorListenerAdapter {
	final TabWidget tabWidget;

	AppearingAnimatorListener(TabWidget tabWidget) {
		this.tabWidget = tabWidget;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		int current = tabWidget.getCurrentIndex();
		if (current >= 0 && current < tabWidget.getChildCount()) {
			tabWidget.scrollToTab(tabWidget.getTabAt(current));
		}
		tabWidget.tabPanel.container.invalidate();
	}
}
