package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.mx.core.AppBroadcaster;

/**
 * The browser's web view. When its page scrolls to or away from the top or the bottom it tells
 * the side page up/down toolbar, through the app broadcasts PAGE_UPDOWN_GOBOTTON (at the top),
 * PAGE_UPDOWN_NOTTOP, PAGE_UPDOWN_GOTOP (at the bottom) and PAGE_UPDOWN_NOTBOTTON.
 */
public class MxWebView extends WebView {

	private boolean atTop = true;
	private boolean atBottom = false;

	public MxWebView(Context context) {
		super(context);
	}

	public MxWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		boolean top = t <= 0;
		boolean bottom = t + getHeight() >= computeVerticalScrollRange();
		if (top != atTop) {
			atTop = top;
			send(top ? "com.mx.garralia.PAGE_UPDOWN_GOBOTTON" : "com.mx.garralia.PAGE_UPDOWN_NOTTOP");
		}
		if (bottom != atBottom) {
			atBottom = bottom;
			send(bottom ? "com.mx.garralia.PAGE_UPDOWN_GOTOP" : "com.mx.garralia.PAGE_UPDOWN_NOTBOTTON");
		}
	}

	private static void send(String action) {
		AppBroadcaster.getInstance().sendBroadcast(new Intent(action));
	}
}
