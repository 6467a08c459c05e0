package com.mx.garralia.baseui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Once the tabs have moved aside for a new one, redraws the strip so the overlaps are right again. */
final class ChangeAppearingAnimatorListener extends AnimatorListenerAdapter {
	final TabWidget tabWidget;

	ChangeAppearingAnimatorListener(TabWidget tabWidget) {
		this.tabWidget = tabWidget;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		tabWidget.invalidate();
	}
}
