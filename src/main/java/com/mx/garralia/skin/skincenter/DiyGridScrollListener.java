package com.mx.garralia.skin.skincenter;

import android.widget.AbsListView;

import com.mx.garralia.addons.GridScrollListener;

/** Holds back thumbnail decoding while the DIY grid flings, and shows the thumbnails when it stops. */
final class DiyGridScrollListener implements GridScrollListener {
	final DiySkinPage page;

	DiyGridScrollListener(DiySkinPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		SkinCenterAdapter adapter = page.skinCenterAdapter;
		boolean flinging = scrollState == SCROLL_STATE_FLING;
		if (adapter.flinging != flinging) {
			adapter.flinging = flinging;
			if (!flinging) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
