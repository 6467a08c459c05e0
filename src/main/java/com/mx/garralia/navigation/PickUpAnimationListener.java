package com.mx.garralia.navigation;

import android.view.animation.Animation;

/**
 * Marks the grid's item as held once its pick-up animation is over.
 */
final class PickUpAnimationListener implements Animation.AnimationListener {
	final DragStartListener startListener;

	PickUpAnimationListener(DragStartListener startListener) {
		this.startListener = startListener;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		startListener.gridView.longPressed = true;
	}
}
