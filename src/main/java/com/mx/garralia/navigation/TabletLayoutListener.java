package com.mx.garralia.navigation;

/**
 * A page thumbnail is ready: the tablet home shows its cards again, with the new thumbnail.
 */
final class TabletLayoutListener implements CaptureListener {
	final MxHomeViewTablet10 homeView;

	TabletLayoutListener(MxHomeViewTablet10 homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void onThumbnailReady() {
		if (homeView.adapter != null) {
			homeView.adapter.notifyDataSetChanged();
		}
	}
}
