package com.mx.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose long-pressed rows open an MxPopupMenu filled by the menu listener (menu info:
 * AdapterContextMenuInfo), and which asks its refresh listener to reload when pulled down past
 * the top.
 */
public class MxListView extends ListView implements AdapterView.OnItemLongClickListener {

	/** Reloads the list's data when the user pulls the list down past its top. */
	public interface RefreshListener {
		void onRefresh();
	}

	private MxMenuListener menuListener;
	private RefreshListener refreshListener;
	private boolean refreshAsked;

	public MxListView(Context context) {
		super(context);
	}

	public MxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuListener(MxMenuListener listener) {
		menuListener = listener;
		setOnItemLongClickListener(this);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return MxPopupMenu.showContextMenu(this, menuListener,
				new AdapterView.AdapterContextMenuInfo(view, position, id));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			refreshAsked = false;
		}
		return super.onTouchEvent(event);
	}

	/** A negative deltaY from a drag is a pull past the top: asks once per gesture. */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (isTouchEvent && deltaY < 0 && refreshListener != null && !refreshAsked) {
			refreshAsked = true;
			refreshListener.onRefresh();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
