package com.mx.garralia.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * A grid page of the home pager (the quick-dial grid): its items can be dragged, it gets the page
 * calls of the home view, and it has an edit mode in which the items show their delete badges.
 */
public class MxBrowserHomeChildView extends DragGridView {
	private boolean editMode;

	public MxBrowserHomeChildView(Context context) {
		super(context);
	}

	public MxBrowserHomeChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The page is shown. */
	public void onActive() {
	}

	/** The page is hidden. */
	public void onDeActive() {
	}

	/** The window came back to the front. */
	public void onResume() {
	}

	/** A command of the browser's tool bar or menu; true when the page handled it. */
	public boolean handleCommand(int id) {
		return false;
	}

	public boolean isEditMode() {
		return editMode;
	}

	final void enterEditMode() {
		if (!editMode) {
			editMode = true;
			refreshItems();
		}
	}

	public void exitEditMode() {
		editMode = false;
		refreshItems();
	}

	private void refreshItems() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
}
