package com.mx.garralia.navigation;

/**
 * Told by the tablet grid that a drag has ended, whether or not it moved a card.
 */
interface DragCallback {
	void onDragFinished();
}
