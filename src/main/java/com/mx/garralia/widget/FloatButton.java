/*
 * Draws a fixed-size button whose bitmap depends on its state: a normal icon, an error icon, or a
 * progress icon with a ring arc over it, and nothing in any other state. The constructor picks the
 * bitmap set and ring geometry from screen density. setState and setProgress move between states,
 * and lastState keeps the state that should appear once progress or hiding ends. showButton and
 * resetState schedule one shared hide task on the handler, and FloatButtonHideTask then re-arms it
 * or calls fadeOut. setAlpha and an in-progress setProgress cancel the pending hide.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.util.DebugLog;

public class FloatButton extends View {
	public final static int STATE_PROGRESS = 100;
	public static int STATE_HIDDEN = 101;
	public static int STATE_NORMAL = 102;
	public static int STATE_ERROR = 103;

	FloatButtonListener listener;

	Bitmap iconNormal = null;
	Bitmap iconProgress = null;
	Bitmap iconError = null;

	int state = FloatButton.STATE_NORMAL;
	/**
	 * State that resetState returns to; setState stores here the state that should show once
	 * progress or hiding ends.
	 */
	private int lastState = FloatButton.STATE_NORMAL;

	private boolean suppressRedraw = false;

	/**
	 * Percent of the ring to draw. setProgress stores only values from 1 to 99, and the other
	 * paths reset it to 0.
	 */
	private float progress = 0;
	@SuppressWarnings("unused")
	private float unusedProgress = 0;

	private final float ringRadius = 100;
	private final int ringSweep = 360;
	private final int ringColor = 0xFF0FC1FF;

	/**
	 * Milliseconds between scheduleHide and the hide task running.
	 */
	final long hideDelay = 3000L;
	Paint arcPaint = null;
	RectF arcBounds;
	/**
	 * Ring inset from the icon edges and ring stroke width, in pixels; the constructor replaces
	 * both according to density.
	 */
	private int ringInset = 12;
	private int ringStrokeWidth = 8;

	private final int iconWidthLimit = 480;

	private final int iconHeightLimit = 320;

	private int screenDensity;

	Handler handler;

	Runnable hideTask;

	public FloatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLongClickable(true);

		screenDensity = context.getResources().getDisplayMetrics().densityDpi;

		if (screenDensity >= DisplayMetrics.DENSITY_XXHIGH) {
			iconNormal = decodeIcon(R.drawable.float_public);
			iconProgress = decodeIcon(R.drawable.float_progess);
			iconError = decodeIcon(R.drawable.float_error);

		} else if (screenDensity >= DisplayMetrics.DENSITY_XHIGH) {
			iconNormal = decodeIcon(R.drawable.float_public_hd);
			iconProgress = decodeIcon(R.drawable.float_progess_hd);
			iconError = decodeIcon(R.drawable.float_error_hd);
		} else {
			iconNormal = decodeIcon(R.drawable.float_public_ld);
			iconProgress = decodeIcon(R.drawable.float_progess_ld);
			iconError = decodeIcon(R.drawable.float_error_ld);
		}

		if (screenDensity >= DisplayMetrics.DENSITY_XXHIGH) {
			ringInset = 17;
			ringStrokeWidth = 13;
		} else if (screenDensity >= DisplayMetrics.DENSITY_XHIGH) {
			ringInset = 12;
			ringStrokeWidth = 8;
		} else {
			ringInset = 8;
			ringStrokeWidth = 5;
		}
		// While the view is not yet attached, getHandler gives null, so the fallback is a Handler
		// on the constructing thread's looper.
		handler = getHandler() == null ? new Handler() : getHandler();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.state == STATE_PROGRESS) {
			canvas.drawBitmap(iconProgress, 0, 0, null);
			// The paint and the bounds are built on the first progress draw and then reused, so
			// they keep the density values set in the constructor.
			if (null == arcPaint) {
				arcPaint = new Paint();
				arcPaint.setColor(ringColor);
				arcPaint.setAntiAlias(true);
				arcPaint.setStyle(Paint.Style.STROKE);
				arcPaint.setStrokeWidth(ringStrokeWidth);

			}

			if (null == arcBounds) {

				arcBounds = new RectF(ringInset, ringInset, iconProgress.getWidth() - ringInset,
						iconProgress.getHeight() - ringInset);
			}
			// The sweep starts at -90 degrees, the top, and grows clockwise. With progress 25 the
			// sweep is 360 * 0.25 = 90 degrees, a quarter ring. progress is a float, so the
			// division is not truncated.
			canvas.drawArc(arcBounds, -90, ringSweep * (progress / 100), false, arcPaint);
		} else if (this.state == STATE_NORMAL) {
			canvas.drawBitmap(iconNormal, 0, 0, null);
		} else if (this.state == STATE_ERROR) {
			canvas.drawBitmap(iconError, 0, 0, null);
		}

	}

	/**
	 * A single lazily created task, so removeCallbacks in scheduleHide, setAlpha and setProgress
	 * matches the same Runnable that was posted.
	 */
	private Runnable getHideTask() {
		if (hideTask == null)
			hideTask = new FloatButtonHideTask(this);
		return hideTask;
	}

	protected final void fadeOut() {
		Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		hideAnimation.setAnimationListener(new FloatButtonFadeOutListener(this));
		startAnimation(hideAnimation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs: the view is always exactly the size of the normal icon.
		setMeasuredDimension(iconNormal.getWidth(), iconNormal.getHeight());
	}

	private Bitmap decodeIcon(int resourceID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off density scaling keeps the bitmap at the pixel size of the resource file; the
		// constructor picks the file for each density instead.
		options.inScaled = false;

		return BitmapFactory.decodeResource(getResources(), resourceID, options);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	/**
	 * Returns to lastState and clears progress. When ifDelayHide is true, the hide timer restarts.
	 */
	private void resetState(boolean ifDelayHide) {
		state = lastState;
		String message = ">>>currnet state:" + state + "ifDelayHide" + ifDelayHide;
		DebugLog.trace();
		progress = 0;
		if (ifDelayHide) {
			scheduleHide();
		}

		if (!suppressRedraw)
			invalidate();
	}

	/**
	 * progress changed
	 * 
	 * @param progress
	 */
	public final void setProgress(int progress) {
		// Values from 1 to 99 show the ring and cancel any running fade and pending hide, so the
		// button stays visible. Values 0 and 100 end progress and restore lastState without
		// scheduling a hide.
		if (progress != 0 && progress != 100) {
			clearAnimation();
			handler.removeCallbacks(getHideTask());
			this.state = STATE_PROGRESS;
			if (!suppressRedraw) {
				this.progress = progress;
				invalidate();
			}
		} else {
			resetState(false);
		}
	}

	@Override
	public void setAlpha(float alpha) {
		clearAnimation();
		handler.removeCallbacks(getHideTask());
		if (AppEnvironment.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
			if (getAlpha() != alpha)
				super.setAlpha(alpha);
		}
	}

	final void scheduleHide() {
		// Removing first keeps at most one hide pending, and each call restarts the full delay.
		handler.removeCallbacks(getHideTask());
		handler.postDelayed(getHideTask(), hideDelay);

	}

	public final void hideButton() {
		// A pressed button stays shown.
		if (!isPressed()) {
			setVisibility(View.INVISIBLE);
			setAlpha(0.0f);
		}
	}

	public final void showButton() {
		setVisibility(View.VISIBLE);
		setAlpha(1.0f);
		scheduleHide();
		invalidate();
	}

	public final void setState(int state) {
		String message = "current state:" + this.state + "last state:" + this.lastState + "new state:" + state;
		DebugLog.trace();
		// Example: in NORMAL, setState(PROGRESS) keeps NORMAL in lastState. A setState(ERROR)
		// during progress only replaces lastState. setProgress(100) then shows ERROR.
		if (state == STATE_HIDDEN) {//state restore
			resetState(true);
		} else if (state == STATE_PROGRESS) {//progress
			//record last state
			if (this.state != STATE_HIDDEN && this.state != STATE_PROGRESS) {
				lastState = this.state;
			}
			this.state = STATE_PROGRESS;
			this.setVisibility(View.VISIBLE);
			progress = 0;
			if (!suppressRedraw)
				invalidate();

		} else {
			//record last state
			if (this.state != STATE_HIDDEN && this.state != STATE_PROGRESS) {
				lastState = this.state;
				this.state = state;

				showButton();
			} else {
				// shown when the progress or the hiding ends
				lastState = state;
			}

		}
	}

	public final void restoreState(int state) {
		// Sets the current and last state together, with no redraw, no show and no hide
		// scheduling.
		this.state = lastState = state;
	}

	public final void setButtonListener(FloatButtonListener event) {
		listener = event;
		// The click and long-click wrappers receive this button, and the listener is kept in a
		// package-visible field.
		setOnClickListener(new FloatButtonClickListener(this));
		setOnLongClickListener(new FloatButtonLongClickListener(this));
	}
}
