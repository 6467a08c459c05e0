/*
 * Acts as a horizontal pager: children are laid out side by side from x = 0, and the view scrolls
 * between them one view width at a time. Touches are taken from children once a drag is mostly
 * horizontal. While dragging, the scroll follows the finger within the content bounds. On release,
 * snapToPage picks a page from fling velocity or nearest position, animates through the Scroller
 * and computeScroll, and posts a delayed PAGE_CHANGE message to SlidableScreenHandler. The scrollX
 * field mirrors the scroll offset for this arithmetic.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

public class SlidableScreen extends ViewGroup {
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Cached scroll offset, refreshed after every touch event and each computeScroll step; the
	 * drag and snap arithmetic reads it.
	 */
	private int scrollX = 0;
	int currentPage = 0;
	private int touchState = TOUCH_STATE_REST;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Minimum horizontal fling speed, in pixels per second, that moves exactly one page whatever
	 * the position.
	 */
	private static final int SNAP_VELOCITY = 100;

	private int touchSlop = 0;

	private Handler pageHandler = new SlidableScreenHandler(this);

	static final int PAGE_CHANGE = 256;

	PageChangeListener pageListener;

	PageScrollListener scrollListener;

	private PageTouchListener touchListener;

	public SlidableScreen(Context context) {
		this(context, null);
	}

	public SlidableScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

	}

	public final void addScreen(View screen) {
		// AdapterView throws from setOnClickListener, so only other screens get the click
		// listener.
		if (!(screen instanceof AdapterView)) {
			screen.setOnClickListener(new ScreenClickListener(this));
		}
		addView(screen);
	}

	public final int getCurrentPage() {
		return currentPage;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		// Once a drag has started, every further move is taken from the children without checking
		// again.
		if (action == MotionEvent.ACTION_MOVE && touchState != TOUCH_STATE_REST) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			lastTouchY = y;
			// A touch while a snap is still animating stays with this view, so the child does not
			// receive a tap.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - lastTouchX);
			final int yDiff = (int) Math.abs(y - lastTouchY);
			// Example: with touchSlop 16, a move of 20 px across and 5 px down starts scrolling,
			// while 20 px across and 30 px down does not.
			boolean xMoved = xDiff > touchSlop;

			if (xMoved && yDiff < xDiff) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}

		return touchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (velocityTracker == null) {
			// Retrieve a new VelocityTracker object to watch the velocity of a motion.
			velocityTracker = VelocityTracker.obtain();
		}
		// Add a user's movement to the tracker.
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Scroll to follow the motion event
			final int deltaX = (int) (lastTouchX - x);
			lastTouchX = x;

			// A finger moving right gives a negative deltaX and scrolls toward page 0. The amount
			// is clamped so the offset never goes below 0: scrollX 10 with deltaX -30 scrolls by
			// -10.
			if (deltaX < 0) {
				if (scrollX > 0) {
					scrollBy(Math.max(-scrollX, deltaX), 0);
				}
			} else if (deltaX > 0) {
				// Available pixes of the right side
				final int availableToScroll = getChildCount() - 1 >= 0 ? getChildAt(getChildCount() - 1).getRight()
						- scrollX - getWidth() : 0;
				if (availableToScroll > 0) {
					scrollBy(Math.min(availableToScroll, deltaX), 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			// Units of 1000 give pixels per second. A positive value means the finger moved right,
			// toward the previous page.
			velocityTracker.computeCurrentVelocity(1000);
			final int velocityX = (int) velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && currentPage > 0) {
				// Fling enough to move right
				snapToPage(currentPage - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
				// Fling enough to move left
				snapToPage(currentPage + 1);
			} else {
				final int screenWidth = getWidth();
				// Nearest page by rounding: scrollX 700 with width 480 gives (700 + 240) / 480 =
				// 1.
				int desPage = (scrollX + screenWidth / 2) / screenWidth;
				snapToPage(desPage);
			}
			// Recycle the VelocityTracker.
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}
		// Update scrollX
		scrollX = getScrollX();
		return true;
	}

	private void snapToPage(int whichScreen) {
		final int preScreen = currentPage;
		// The listener hears the target page as the snap starts, and only when it differs from the
		// current page.
		if (null != pageListener && preScreen != whichScreen) {
			pageListener.onPageChanged(whichScreen);
		}

		currentPage = whichScreen;

		final int newX = whichScreen * getWidth();
		final int delta = newX - scrollX;
		// The duration is 2 ms per pixel: a full 480 px page takes 960 ms, and a zero delta
		// finishes at once.
		scroller.startScroll(scrollX, 0, delta, 0, (int) (2.0 * Math.abs(delta)));
		invalidate();

		// arg1 carries the page being left and arg2 the target. Delivery waits for the scroll's
		// duration, so the handler sees the message after the animation.
		final Message message = pageHandler.obtainMessage(PAGE_CHANGE, preScreen, whichScreen);
		pageHandler.sendMessageDelayed(message, scroller.getDuration());
	}

	/**
	 * Unlike snapToPage, this notifies no listener and posts no message.
	 */
	public final void setCurrentPage(int whichScreen) {
		currentPage = whichScreen;
		final int newX = whichScreen * getWidth();
		// Stops a running snap and jumps to the page without animating.
		scroller.forceFinished(true);
		scrollTo(newX, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		int childLeft = 0;
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			// GONE children take no slot, so later pages shift left. With children measured at the
			// view width, page i starts at i * width.
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Every child gets this view's own specs, so each page is as wide as the pager.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		int currentScreen = currentPage;
		// Re-aligns the scroll to the current page after a size change.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation ends, which stops the
		// postInvalidate loop.
		if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
			scrollTo(scrollX, 0);
			postInvalidate();
		}
	}

	public final void setPageListener(PageChangeListener listener) {
		pageListener = listener;
	}

}
