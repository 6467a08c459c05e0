package com.mx.garralia.navigation;

import android.view.View;
import android.view.animation.Animation;

/**
 * The drop, run when no item is sliding any more: the item is moved to the drop position if it is
 * not there yet, the drag ends, and the item settles into its place from where the finger left it.
 */
final class PendingDropTask implements Runnable {
	final DragGridView gridView;
	final int x;
	final int y;

	PendingDropTask(DragGridView gridView, int x, int y) {
		this.gridView = gridView;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		int position = gridView.dragPosition;
		if (position != gridView.dragSrcPosition && gridView.dropListener != null) {
			gridView.dropListener.onDrop(gridView.dragSrcPosition, position);
		}
		int[] location = new int[2];
		gridView.getLocationOnScreen(location);
		Animation animation = DragGridView.createDropAnimation(gridView,
				new float[] { location[0] + x, location[1] + y }, position);
		DragGridView.dropItem(gridView);
		gridView.endDrag();
		View child = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
		if (animation != null && child != null) {
			child.startAnimation(animation);
		}
	}
}
