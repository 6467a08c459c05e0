/*
 * Wraps another scale-gesture listener for MxWebViewV8, forwarding every callback, and adjusts
 * private WebView zoom state through reflection at the end of a pinch. The constructor picks the
 * private fields by SDK level: fields of WebView itself on API 8 to 10, fields of the view's zoom
 * manager class on API 14 to 17, and none otherwise. onScaleEnd runs applyZoomFix first, lets the
 * wrapped listener finish, then switches the wide viewport back on if the fix wrote anything.
 */
package com.mx.garralia;

import android.os.Build;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import com.mx.util.DebugLog;
import com.mx.util.Reflect;
import com.mx.util.ReflectException;

import java.lang.reflect.Field;

final class WebViewZoomListener implements ScaleGestureDetector.OnScaleGestureListener {

	final MxWebViewV8 webView;
	/**
	 * Receives every callback; onScale and onScaleBegin pass its result straight back to the
	 * detector.
	 */
	private ScaleGestureDetector.OnScaleGestureListener wrapped;

	private Field fieldPinchToZoomAnimating;
	private Field fieldTextWrapScale;
	private Field fieldPreviewZoomOnly;
	
	/**
	 * Exceptions from the field lookups are logged and rethrown, so construction fails instead of
	 * returning a listener.
	 */
	public WebViewZoomListener(MxWebViewV8 webView, ScaleGestureDetector.OnScaleGestureListener listener) throws ReflectException {
		this.webView = webView;
		this.wrapped = listener;
		try {
			switch (AppEnvironment.sdkInt) {
			case Build.VERSION_CODES.FROYO:
			case Build.VERSION_CODES.GINGERBREAD:
			case Build.VERSION_CODES.GINGERBREAD_MR1:
				fieldTextWrapScale = Reflect.getField(WebView.class, "mTextWrapScale");
				fieldPreviewZoomOnly = Reflect.getField(WebView.class, "mPreviewZoomOnly");
				break;
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			case Build.VERSION_CODES.JELLY_BEAN:
			case Build.VERSION_CODES.JELLY_BEAN_MR1:
				// On these levels MxWebViewV8 must already have resolved its zoom manager class.
				assert webView.zoomManagerClass != null;
				fieldPinchToZoomAnimating = Reflect.getField(webView.zoomManagerClass, "mPinchToZoomAnimating");
				fieldTextWrapScale = Reflect.getField(webView.zoomManagerClass, "mTextWrapScale");
				break;
			default:
				break;
			}
			DebugLog.info();
		} catch (Exception ex) {
			DebugLog.error();
			throw ex;
		}
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		DebugLog.debug();
		return wrapped.onScale(detector);
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		DebugLog.debug();
		return wrapped.onScaleBegin(detector);
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		// The fix runs before the wrapped listener ends the gesture, so that listener sees the
		// modified text-wrap scale; the wide viewport is restored only afterwards.
		boolean didModification = applyZoomFix();
		String message = "mxListener onScaleEnd...didModification = " + didModification;
		DebugLog.info();
		wrapped.onScaleEnd(detector);
		// Both level groups restore the same setting; on other levels applyZoomFix returns false,
		// so nothing happens.
		if (didModification) {
			switch (AppEnvironment.sdkInt) {
			case Build.VERSION_CODES.FROYO:
			case Build.VERSION_CODES.GINGERBREAD:
			case Build.VERSION_CODES.GINGERBREAD_MR1:
				webView.getSettings().setUseWideViewPort(true);
				break;
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			case Build.VERSION_CODES.JELLY_BEAN:
			case Build.VERSION_CODES.JELLY_BEAN_MR1:
				webView.getSettings().setUseWideViewPort(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns true only when it wrote a field; a ReflectException makes it return false.
	 */
	private boolean applyZoomFix() {
		boolean didModification = false;
		try {
			switch (AppEnvironment.sdkInt) {
			case Build.VERSION_CODES.FROYO:
			case Build.VERSION_CODES.GINGERBREAD:
			case Build.VERSION_CODES.GINGERBREAD_MR1:
				// On API 8 to 10 this acts only while mPreviewZoomOnly is true. It clears that
				// flag, writes 50f into mTextWrapScale, and turns the wide viewport off if it was
				// on.
				if (fieldPreviewZoomOnly != null && fieldTextWrapScale != null
				        && (Boolean) (Reflect.getFieldValue(fieldPreviewZoomOnly, webView))) {
					Reflect.setFieldValue(fieldPreviewZoomOnly, webView, false);
					Reflect.setFieldValue(fieldTextWrapScale, webView, 50f);
					didModification = true;

					if (webView.getSettings().getUseWideViewPort()) {
						webView.getSettings().setUseWideViewPort(false);
					}
				}
				
				break;
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			case Build.VERSION_CODES.JELLY_BEAN:
			case Build.VERSION_CODES.JELLY_BEAN_MR1:
				// On API 14 to 17 this acts only while the zoom manager reports a pinch animation
				// in progress. It then writes 50f into the manager's mTextWrapScale and turns the
				// wide viewport off.
				if (fieldPinchToZoomAnimating != null && fieldTextWrapScale != null) {
					Boolean pinchToZoomAnimating = (Boolean) (Reflect.getFieldValue(
					        fieldPinchToZoomAnimating, webView.zoomManager));
					String message = "pinchToZoomAnimating=" + pinchToZoomAnimating;
					DebugLog.debug();
					if (pinchToZoomAnimating) {
						Reflect.setFieldValue(fieldTextWrapScale, webView.zoomManager, 50f);
						didModification = true;
						webView.getSettings().setUseWideViewPort(false);
					}
				}
				break;
			default:
				break;
			}
		} catch (ReflectException ex) {
			didModification = false;
			DebugLog.error();
		}
		return didModification;
	}

}
