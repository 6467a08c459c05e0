package com.mx.garralia.navigation;

/**
 * One grid item sliding from one position to another while an item is dragged or removed.
 */
final class ItemMove {
	final DragGridView gridView;
	final int from;
	final int to;

	ItemMove(DragGridView gridView, int from, int to) {
		this.gridView = gridView;
		this.from = from;
		this.to = to;
	}

	@Override
	public final String toString() {
		return from + "->" + to;
	}
}
