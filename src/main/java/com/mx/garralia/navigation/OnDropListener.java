package com.mx.garralia.navigation;

/**
 * Told by DragGridView what a drag does: where it began, each move of the lifted item from one
 * position to another, and its end.
 */
interface OnDropListener {
	void onDragBegin(int position);

	void onDrop(int from, int to);

	void onDropEnd();
}
