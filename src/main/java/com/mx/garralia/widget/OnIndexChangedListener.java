package com.mx.garralia.widget;

/** Told the new index when a pager or tab strip moves to another page. */
public interface OnIndexChangedListener {

	void onIndexChanged(int index);
}
