package com.mx.garralia.navigation;

/**
 * Where a tablet drag is dropped; the grid keeps a field of this type but nothing sets it.
 */
interface DragTarget {
}
