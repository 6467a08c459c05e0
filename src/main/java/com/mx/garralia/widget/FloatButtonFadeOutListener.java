package com.mx.garralia.widget;

import android.view.animation.Animation;

/** Hides the float button once its fade-out has run. */
final class FloatButtonFadeOutListener implements Animation.AnimationListener {
	final FloatButton button;

	FloatButtonFadeOutListener(FloatButton button) {
		this.button = button;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		button.hideButton();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
