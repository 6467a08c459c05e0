package com.mx.garralia.navigation;

/**
 * Asked by the tablet grid before a drop; true ends the drag without swapping the two cards.
 */
interface DropChecker {
	boolean canDrop();
}
