package com.mx.garralia.addons;

import android.widget.AbsListView;

/** Told when an MxGridView scrolls. */
public interface GridScrollListener extends AbsListView.OnScrollListener {
}
