package com.mx.garralia.navigation;

/**
 * Told by ThumbnailCapturer each time a page thumbnail is ready.
 */
interface CaptureListener {
	void onThumbnailReady();
}
