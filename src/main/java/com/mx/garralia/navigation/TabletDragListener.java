package com.mx.garralia.navigation;

/**
 * When a tablet drag ends, the card the finger was over loses its hover mark.
 */
final class TabletDragListener implements DragCallback {
	final MxHomeViewTablet10 homeView;

	TabletDragListener(MxHomeViewTablet10 homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void onDragFinished() {
		DragGridViewTablet10 grid = homeView.gridView;
		if (grid == null) {
			return;
		}
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).setSelected(false);
			grid.getChildAt(i).setPressed(false);
		}
	}
}
