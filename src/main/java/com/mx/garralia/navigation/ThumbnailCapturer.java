/*
 * Makes small page thumbnails by loading a URL in an off-screen WebView and, once it is drawn,
 * cropping the top-left part and scaling it down. pendingUrls holds the URLs being loaded, so the
 * same URL is not loaded twice at once. Each entry is removed when drawThumbnail runs for that
 * page. The result goes to the CaptureCallback given to capture, and then to the optional
 * CaptureListener.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Handler;
import android.webkit.WebView;

import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.utils.BitmapUtils;
import com.mx.util.DebugLog;
import com.mx.util.Md5Utils;

import java.util.ArrayList;

public final class ThumbnailCapturer {
	/**
	 * thumbnailWidth and thumbnailHeight set the output size, maxWidth and maxHeight cap the
	 * rendered area, and clipWidth and clipHeight are twice the output size.
	 */
	int thumbnailWidth;
	int thumbnailHeight;
	int maxHeight, maxWidth;
	int clipHeight, clipWidth;
	ArrayList<String> pendingUrls;
	Handler handler;
	CaptureListener listener;

	// Renders the loaded page, crops its top-left part and scales it to the
	// thumbnail size.
	static void drawThumbnail(ThumbnailCapturer capturer, WebView webView,
			CaptureCallback callback) {
		Picture picture = webView.capturePicture();
		String tag = "drawImageView is working : url : "
				+ webView.getOriginalUrl();
		DebugLog.debug();
		int width = picture.getWidth();
		int height = picture.getHeight();
		// With a 1000x3000 page, max 480x800 and an output of 100x80, the page renders at 480x800,
		// is cropped to 200x160 and is scaled to 100x80. A zero-size picture produces nothing: the
		// URL is released and loading stops, but the WebView is not destroyed and no callback
		// runs.
		if (width != 0 && height != 0) {
			if (width > capturer.maxWidth) {
				width = capturer.maxWidth;
			}
			if (height > capturer.maxHeight) {
				height = capturer.maxHeight;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// Opaque white is the background behind transparent page areas.
			canvas.drawColor(Color.WHITE);
			picture.draw(canvas);
			Bitmap clipped = Bitmap.createBitmap(bitmap, 0, 0,
					width > capturer.clipWidth ? capturer.clipWidth : width,
					height > capturer.clipHeight ? capturer.clipHeight : height);
			Bitmap thumbnail = BitmapUtils.scale(clipped,
					capturer.thumbnailWidth, capturer.thumbnailHeight);
			// Both intermediate bitmaps are freed once the scaled copy exists; only the thumbnail
			// is handed on.
			bitmap.recycle();
			clipped.recycle();
			webView.stopLoading();
			String tag2 = "drawImageView: webview: " + webView + " map2: "
					+ thumbnail;
			DebugLog.debug();
			String originalUrl = webView.getOriginalUrl();
			// Uses the original URL so the entry added by capture can be found even if the page
			// redirected.
			capturer.pendingUrls.remove(originalUrl);
			// The WebView is destroyed before the callbacks run, so the callbacks must not use it.
			webView.destroy();
			callback.onCaptured(thumbnail);
			callback.onFinished();
			if (capturer.listener != null) {
				capturer.listener.onThumbnailReady();
			}
		} else {
			capturer.pendingUrls.remove(webView.getOriginalUrl());
			webView.stopLoading();
		}
	}

	/**
	 * The 65x65 defaults are replaced at once by the width and height passed in. The clip box is
	 * derived from them, for example 200x160 for a 100x80 thumbnail.
	 */
	public ThumbnailCapturer(int width, int height, int maxWidthParam,
			int maxHeightParam) {
		thumbnailWidth = 65;
		thumbnailHeight = 65;
		pendingUrls = new ArrayList<String>();
		handler = new Handler();
		thumbnailWidth = width;
		thumbnailHeight = height;
		maxWidth = maxWidthParam;
		maxHeight = maxHeightParam;
		clipHeight = thumbnailHeight * 2;
		clipWidth = thumbnailWidth * 2;
	}

	public final void capture(Context context, String url,
			CaptureCallback callback) {
		boolean needCapture;
		// Only non-empty URLs that match URL_PATTERN and are not already pending get loaded.
		if ("".equals(url) || url == null) {
			needCapture = false;
		} else {
			needCapture = Md5Utils.URL_PATTERN.matcher(url).matches();
		}
		if (needCapture && !pendingUrls.contains(url)) {
			pendingUrls.add(url);
			WebView webView = new WebView(context);
			// Gives the off-screen WebView the screen's width and a zero height, so the page lays
			// out at screen width.
			webView.layout(0, 0, BackgroundHelper.getScreenWidth(context), 0);
			String tag = "captureThumail: wv: " + webView + " url: " + url;
			DebugLog.debug();
			// CaptureWebViewClient receives the callback, and drawThumbnail later reports to that
			// same callback.
			CaptureWebViewClient client = new CaptureWebViewClient(this);
			client.setCallback(callback);
			webView.setWebViewClient(client);
			webView.loadUrl(url);
		}
	}

	public final void setListener(CaptureListener listener) {
		this.listener = listener;
	}
}
