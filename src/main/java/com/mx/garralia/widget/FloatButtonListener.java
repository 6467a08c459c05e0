package com.mx.garralia.widget;

import android.view.View;

/** Hears taps and long presses on a FloatButton. */
public interface FloatButtonListener extends View.OnClickListener, View.OnLongClickListener {
}
