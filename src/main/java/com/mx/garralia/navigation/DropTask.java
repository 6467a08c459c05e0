package com.mx.garralia.navigation;

/**
 * The finger lifted during a drag: the item lands at the position under it (or the nearest one),
 * once the items still sliding have stopped.
 */
final class DropTask implements Runnable {
	final DragGridView gridView;
	final float x;
	final float y;

	DropTask(DragGridView gridView, float x, float y) {
		this.gridView = gridView;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		gridView.dragPosition = DragGridView.getDropPosition(gridView, (int) x, (int) y);
		DragGridView.schedulePendingDrop(gridView, (int) x, (int) y);
	}
}
