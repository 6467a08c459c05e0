package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.garralia.widget.OnIndexChangedListener;

/** The skin center's pages, one shown at a time; a listener hears when another one is shown. */
public class SkinPager extends FrameLayout {
	private int currentIndex;
	private OnIndexChangedListener listener;

	public SkinPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnIndexChangedListener(OnIndexChangedListener listener) {
		this.listener = listener;
	}

	public void addPage(View page) {
		page.setVisibility(getChildCount() == currentIndex ? View.VISIBLE : View.GONE);
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		if (index == currentIndex || index < 0 || index >= getChildCount()) {
			return;
		}
		getChildAt(currentIndex).setVisibility(View.GONE);
		getChildAt(index).setVisibility(View.VISIBLE);
		currentIndex = index;
		if (listener != null) {
			listener.onIndexChanged(index);
		}
	}
}
