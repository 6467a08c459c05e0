package com.mx.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of command buttons. Each item is an icon whose view id is its command; a tap goes to the
 * item's click listener (the activity), which runs the command of v.getId().
 */
public class MxToolBar extends LinearLayout {

	public MxToolBar(Context context) {
		super(context);
	}

	public MxToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addItem(int command, int iconRes, View.OnClickListener listener, String label) {
		ImageView item = new ImageView(getContext());
		item.setScaleType(ImageView.ScaleType.CENTER);
		item.setContentDescription(label);
		addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		setItem(item, command, iconRes, listener);
	}

	/** Gives the item at index another command and icon; does nothing if there is no such item. */
	public void setItemIcon(int index, int command, int iconRes, View.OnClickListener listener) {
		View item = getChildAt(index);
		if (item instanceof ImageView) {
			setItem((ImageView) item, command, iconRes, listener);
		}
	}

	public void removeAllItems() {
		removeAllViews();
	}

	private void setItem(ImageView item, int command, int iconRes, View.OnClickListener listener) {
		item.setId(command);
		item.setImageDrawable(ResourceManager.getInstance().getDrawable(iconRes));
		item.setOnClickListener(listener);
	}
}
