package com.mx.garralia.readmode;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * A view (refreshableView, made by the subclass) under a header that the user pulls down to
 * refresh it. The header follows the finger at half its pace; let go once it is fully out, the
 * view refreshes (loadMoreIfNeeded) with the header showing "loading" until onRefreshComplete.
 * Mode 1 lets the view be pulled down (when isReadyForPullDown), 0 not at all.
 */
public abstract class PullToRefreshBase extends LinearLayout {

	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	public View refreshableView;

	private final int mode;
	private final View header;
	private final TextView headerText;
	private final View headerProgress;
	private final int headerHeight;
	private final int touchSlop;
	private int state = IDLE;
	private float downY;

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		this.mode = mode;
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = inflate(context, R.layout.pull_to_refresh_header, null);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = header.getMeasuredHeight();
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		resetHeader();
	}

	/** The view shown under the header. */
	protected abstract View createRefreshableView(Context context);

	/** Whether the view is at its top, so that a pull down pulls the header out. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the view is at its end (pulling up is not offered here). */
	protected abstract boolean isReadyForPullUp();

	/** Refreshes the view (the subclass starts its loading); false when it did not. */
	public boolean loadMoreIfNeeded() {
		return false;
	}

	public boolean isLoadEnabled() {
		return mode != 0;
	}

	/** Whether the user is pulling the header. */
	public boolean isScrolling() {
		return state == PULLING || state == RELEASE_TO_REFRESH;
	}

	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	public boolean isHeaderVisible() {
		return header.getPaddingTop() > -headerHeight;
	}

	/** Shows the header with "loading". */
	public void startRefreshing() {
		state = REFRESHING;
		header.setPadding(0, 0, 0, 0);
		headerText.setText(R.string.pull_to_refresh_refreshing);
		headerProgress.setVisibility(VISIBLE);
	}

	public void onRefreshComplete() {
		state = IDLE;
		resetHeader();
	}

	/** Hides the header again. */
	protected void resetHeader() {
		header.setPadding(0, -headerHeight, 0, 0);
		headerText.setText(R.string.pull_to_refresh_pull);
		headerProgress.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isLoadEnabled() || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() - downY > touchSlop && isReadyForPullDown()) {
				state = PULLING;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isScrolling()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int pulled = (int) Math.max(0, (event.getY() - downY) / 2);
			header.setPadding(0, pulled - headerHeight, 0, 0);
			state = pulled >= headerHeight ? RELEASE_TO_REFRESH : PULLING;
			headerText.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release
					: R.string.pull_to_refresh_pull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean refresh = state == RELEASE_TO_REFRESH;
			state = IDLE;
			if (!refresh || !loadMoreIfNeeded()) {
				resetHeader();
			}
			return true;
		}
		return true;
	}
}
