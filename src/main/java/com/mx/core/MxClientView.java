package com.mx.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The base of the pages an MxActivity shows in its tabs: a frame holding the page's content, with
 * the page calls doing nothing unless a page needs them.
 */
public class MxClientView extends FrameLayout implements TabPage, ViewController {

	/** One object of this view serves every tab that shows it; it is never destroyed. */
	public boolean mSingleInstance = false;

	private final MxActivity<?> activity;

	public MxClientView(MxActivity<?> activity) {
		super(activity);
		this.activity = activity;
	}

	public MxActivity<?> getActivity() {
		return activity;
	}

	/** Makes the view the page's only content, filling it. */
	public void setContentView(View view) {
		removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		addView(view, LayoutDefaults.PARAMS);
	}

	@Override
	public View getView() {
		return this;
	}

	/** Tells the activity that this page is the one shown now. */
	@Override
	public void onActive() {
		activity.onClientViewActivated(this);
	}

	@Override
	public void afterActive() {
	}

	@Override
	public void onDeActive() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void saveState(Bundle state) {
	}

	@Override
	public boolean restore(Bundle state) {
		return true;
	}

	@Override
	public boolean handleCommand(int command, View source) {
		return false;
	}

	/** Goes back to the page before this one in the tab, or leaves the activity from the first page. */
	public void goBack() {
		ViewManager<?> manager = activity.getViewManager();
		if (manager.canGoBack()) {
			manager.goBack();
		} else {
			activity.finish();
		}
	}
}
