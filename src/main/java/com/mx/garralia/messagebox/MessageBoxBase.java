package com.mx.garralia.messagebox;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A message bar laid across the bottom of the frame it is shown in; dismiss takes it off again.
 */
public class MessageBoxBase extends FrameLayout {
	MessageBoxCallback callback;

	public MessageBoxBase(Context context) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	/** Hides the bar and removes it from its frame. */
	public void dismiss() {
		setVisibility(GONE);
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
