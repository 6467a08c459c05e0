package com.mx.garralia.navigation;

import android.view.animation.Animation;

/**
 * When the items after a removed one have slid into its place, the grid shows its data again
 * (through DragResetTask).
 */
final class RemoveAnimationListener implements Animation.AnimationListener {
	final DragGridView gridView;

	RemoveAnimationListener(DragGridView gridView) {
		this.gridView = gridView;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		gridView.post(new DragResetTask(this));
	}
}
