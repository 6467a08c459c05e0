package com.mx.garralia.widget;

/** A SlidableScreen's touch listener slot; the screen calls nothing on it. */
public interface PageTouchListener {
}
