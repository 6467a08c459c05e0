package com.mx.garralia.addons;

import android.content.Context;
import android.widget.GridView;

/** A grid of cells whose scrolling a GridScrollListener follows. */
public class MxGridView extends GridView {

	public MxGridView(Context context) {
		super(context);
	}

	public void setGridScrollListener(GridScrollListener listener) {
		setOnScrollListener(listener);
	}
}
