/*
 * Refreshes the grid's adapter and clears its animation tag, so a later animation end no longer
 * matches a stale tag.
 */
package com.mx.garralia.navigation;

final class DragResetTask implements Runnable {
	
	final RemoveAnimationListener listener;

	DragResetTask(RemoveAnimationListener removeAnimationListener) {
		listener = removeAnimationListener;
	}

	@Override
	public final void run() {
		DragGridView.notifyAdapterChanged(listener.gridView);
		listener.gridView.animationTag = "";
	}
}
