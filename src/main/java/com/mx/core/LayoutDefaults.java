package com.mx.core;

import android.view.ViewGroup;

/** Layout params used all over the framework. */
public final class LayoutDefaults {

	/** Fill the parent both ways. */
	public static final ViewGroup.LayoutParams PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	private LayoutDefaults() {
	}
}
