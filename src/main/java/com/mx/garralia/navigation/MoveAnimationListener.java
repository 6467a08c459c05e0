package com.mx.garralia.navigation;

import android.view.animation.Animation;

/**
 * When an item has slid aside for the dragged one, the grid applies the move (after the current
 * frame, through DragAnimationEndTask).
 */
final class MoveAnimationListener implements Animation.AnimationListener {
	final DragGridView gridView;

	MoveAnimationListener(DragGridView gridView) {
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
		gridView.post(new DragAnimationEndTask(this, animation));
	}
}
