package com.mx.garralia.navigation;

/**
 * A grid cell that can be switched off; the drag grid does not lift cells that are off.
 */
interface Toggleable {
	boolean isToggled();
}
