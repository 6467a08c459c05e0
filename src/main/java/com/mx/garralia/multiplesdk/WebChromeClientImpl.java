package com.mx.garralia.multiplesdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mx.garralia.ClientViewListener;

/**
 * The web tab's chrome client: the load progress and the page's title go to the host (the title
 * as a visited-history update, after which the host reads getTitle()), and a video played full
 * screen covers the whole window until it is left.
 */
class WebChromeClientImpl extends WebChromeClient {

	final MxWebClientView webClientView;

	private View customView;
	private CustomViewCallback customViewCallback;

	WebChromeClientImpl(MxWebClientView webClientView) {
		this.webClientView = webClientView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		webClientView.notifyUpdateProgress(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		ClientViewListener listener = webClientView.getClientViewListener();
		if (listener != null) {
			listener.onVisitedHistoryUpdated(webClientView);
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		ViewGroup decor = (ViewGroup) webClientView.getActivity().getWindow().getDecorView();
		decor.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		webClientView.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}
		((ViewGroup) customView.getParent()).removeView(customView);
		webClientView.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		customView = null;
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}
}
