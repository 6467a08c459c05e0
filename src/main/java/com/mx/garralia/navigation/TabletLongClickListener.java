package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a tablet card lifts a copy of it, which the finger can drag onto another card,
 * and opens the card's menu under it. The "+" card is neither lifted nor given a menu.
 */
final class TabletLongClickListener implements AdapterView.OnItemLongClickListener {
	final DragGridViewTablet10 gridView;

	TabletLongClickListener(DragGridViewTablet10 gridView) {
		this.gridView = gridView;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == parent.getAdapter().getCount() - 1) {
			return true;
		}
		DragGridViewTablet10.enableDrag(gridView);
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		DragGridViewTablet10.showDragView(gridView, bitmap, location[0], location[1]);
		gridView.popupProvider.bindPosition(position);
		gridView.popupWindow.showAsDropDown(view);
		return true;
	}
}
