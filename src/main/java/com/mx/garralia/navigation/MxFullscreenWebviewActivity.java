package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mx.garralia.R;

/**
 * A quick dial web app full screen: its page (extra "url") fills the window, in landscape for the
 * orientation "fullh" and in portrait for "fullv", with a progress bar over the top while it
 * loads. Links open in the same view; back goes back in it, then leaves.
 */
public class MxFullscreenWebviewActivity extends Activity {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation("fullh".equals(getIntent().getStringExtra("orientation"))
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fullscreen_webview);
		progressBar = (ProgressBar) findViewById(R.id.fullscreen_progress);
		webView = (WebView) findViewById(R.id.fullscreen_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new FullscreenChromeClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/** Shows the page's load progress (0 to 100); the bar goes when the page is in. */
	static void updateProgress(MxFullscreenWebviewActivity activity, int progress) {
		activity.progressBar.setProgress(progress);
		activity.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
