package com.mx.garralia.navigation;

import android.graphics.Bitmap;

/**
 * Gets the thumbnail ThumbnailCapturer drew of a page, then is told the capture is over.
 */
interface CaptureCallback {
	void onCaptured(Bitmap thumbnail);

	void onFinished();
}
