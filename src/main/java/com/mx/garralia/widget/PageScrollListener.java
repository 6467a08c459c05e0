package com.mx.garralia.widget;

/** A SlidableScreen's scroll listener slot; the screen calls nothing on it. */
public interface PageScrollListener {
}
