package com.mx.garralia;

import android.content.Context;
import android.os.Build;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import com.mx.util.DebugLog;
import com.mx.util.Reflect;
import com.mx.util.ReflectException;

/**
 * The web view of the web tabs. On Android 2.2 to 2.3 and 4.0 to 4.2 it puts WebViewZoomListener in
 * front of the listener of the web view's pinch-zoom detector (kept by the WebView itself, or by
 * its zoom manager from 4.0 on), so that the text wraps to the new width after a pinch; on other
 * versions it is a plain MxWebView.
 */
public class MxWebViewV8 extends MxWebView {

	/** The class and object of the web view's zoom manager (4.0 to 4.2). */
	Class<?> zoomManagerClass;
	Object zoomManager;

	public MxWebViewV8(Context context) {
		super(context);
		installZoomListener();
	}

	private void installZoomListener() {
		int sdk = AppEnvironment.sdkInt;
		try {
			Object owner;
			if (sdk >= Build.VERSION_CODES.FROYO && sdk <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				owner = this;
			} else if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && sdk <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// from 4.1 the zoom manager belongs to the WebViewClassic behind mProvider
				Object webView = sdk >= Build.VERSION_CODES.JELLY_BEAN ? Reflect.getFieldValue(WebView.class, this, "mProvider") : this;
				zoomManager = Reflect.getFieldValue(webView.getClass(), webView, "mZoomManager");
				zoomManagerClass = zoomManager.getClass();
				owner = zoomManager;
			} else {
				return;
			}
			ScaleGestureDetector detector = (ScaleGestureDetector) Reflect.getFieldValue(owner.getClass(), owner,
					"mScaleDetector");
			ScaleGestureDetector.OnScaleGestureListener listener = (ScaleGestureDetector.OnScaleGestureListener) Reflect
					.getFieldValue(ScaleGestureDetector.class, detector, "mListener");
			Reflect.setFieldValue(ScaleGestureDetector.class, detector, "mListener",
					new WebViewZoomListener(this, listener));
		} catch (ReflectException e) {
			DebugLog.error();
		}
	}
}
