package com.mx.garralia.immersive;

import android.view.View;

/**
 * Watches a window's system bars in immersive mode: when they come back (the user swiped them in),
 * they are hidden again a few seconds later.
 */
final class ImmersiveVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
	static final long HIDE_DELAY = 3000;

	final ImmersiveModeManager owner;
	final View decorView;

	ImmersiveVisibilityListener(ImmersiveModeManager owner, View decorView) {
		this.owner = owner;
		this.decorView = decorView;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			owner.mHandler.removeMessages(1, decorView);
			owner.mHandler.sendMessageDelayed(owner.mHandler.obtainMessage(1, decorView), HIDE_DELAY);
		}
	}
}
