// Stand-in for the 3D flip view-transition library (Ephraim Tekle's android-3d-flip-view-transition, MIT),
// which the app carries renamed twice: as com.a.a.a.a.{c,d,f} (the flip direction, the flip animation and
// its scale mode) and as com.anim.effects.util.AnimationFactory; it is on no public repository.
package com.anim.effects.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * Ready-made view animations: a fade-in, and the flip of one view into another around the vertical
 * axis (the first turns from 0 to 90 degrees, the second from -90 back to 0).
 */
public final class AnimationFactory {

	/** Which way a flip turns. */
	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT;

		public static float getStartDegreeForFirstView() {
			return 0;
		}

		public float getStartDegreeForSecondView() {
			return this == LEFT_RIGHT ? -90 : 90;
		}

		public float getEndDegreeForFirstView() {
			return this == LEFT_RIGHT ? 90 : -90;
		}

		public static float getEndDegreeForSecondView() {
			return 0;
		}

		public FlipDirection theOtherDirection() {
			return this == LEFT_RIGHT ? RIGHT_LEFT : LEFT_RIGHT;
		}
	}

	/** How a flipping view is scaled on its way: growing, shrinking, dipping and back, or not at all. */
	public enum ScaleUpDownEnum {
		SCALE_UP, SCALE_DOWN, SCALE_CYCLE, SCALE_NONE;

		/** The scale at this point (0 to 1) of the turn; the view shrinks to at most 0.75. */
		float getScale(float max, float interpolatedTime) {
			switch (this) {
			case SCALE_UP:
				return max + (1 - max) * interpolatedTime;
			case SCALE_DOWN:
				return 1 - (1 - max) * interpolatedTime;
			case SCALE_CYCLE:
				return interpolatedTime > 0.5f ? max + (1 - max) * (interpolatedTime - 0.5f) * 2
						: 1 - (1 - max) * interpolatedTime * 2;
			default:
				return 1;
			}
		}
	}

	/** A turn of a view around the vertical axis through (centerX, centerY), from one angle to another. */
	public static class FlipAnimation extends Animation {
		private static final float SCALE_MIN = 0.75f;
		private final float fromDegrees;
		private final float toDegrees;
		private final float centerX;
		private final float centerY;
		private final ScaleUpDownEnum scaleType;
		private Camera camera;

		public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, ScaleUpDownEnum scaleType) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleType = scaleType == null ? ScaleUpDownEnum.SCALE_CYCLE : scaleType;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
			float scale = scaleType.getScale(SCALE_MIN, interpolatedTime);
			matrix.preScale(scale, scale, centerX, centerY);
		}
	}

	/** A fade-in over the given time. */
	public static Animation createInAnimation(long duration, Interpolator interpolator) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		animation.setInterpolator(interpolator);
		return animation;
	}

	private AnimationFactory() {
	}
}
