package com.mx.garralia.navigation;

/**
 * A finger move during a drag: the floating item follows it and the items under it make room.
 */
final class DragMoveTask implements Runnable {
	final DragGridView gridView;
	final float x;
	final float y;

	DragMoveTask(DragGridView gridView, float x, float y) {
		this.gridView = gridView;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		DragGridView.moveDragView(gridView, x, y);
		DragGridView.onDragMove(gridView, x, y);
	}
}
