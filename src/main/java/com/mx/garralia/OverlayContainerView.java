package com.mx.garralia;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

/** The frame of an OverlayLayer that holds the active page, drawn over the layer's skin background. */
final class OverlayContainerView extends FrameLayout {
	private final OverlayLayer owner;

	OverlayContainerView(OverlayLayer owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (owner.background != null) {
			owner.background.setBounds(0, 0, getWidth(), getHeight());
			owner.background.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}
}
