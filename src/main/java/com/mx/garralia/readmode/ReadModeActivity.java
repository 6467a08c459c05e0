package com.mx.garralia.readmode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.jsobject.JsInterface;

/**
 * Read mode: the article found in a web page (extras "body", "title", "url" and "nextpage") shown
 * alone under its title. "Next page" loads the next page out of sight, finds its article with the
 * read-mode script and shows that in turn.
 */
public class ReadModeActivity extends Activity implements ReadModeListener, View.OnClickListener {

	private TextView titleView;
	private WebView contentView;
	private View nextButton;
	private WebView loader;
	private String nextPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_mode);
		titleView = (TextView) findViewById(R.id.read_mode_title);
		contentView = (WebView) findViewById(R.id.read_mode_content);
		nextButton = findViewById(R.id.read_mode_next);
		nextButton.setOnClickListener(this);
		Intent intent = getIntent();
		show(intent.getStringExtra("title"), intent.getStringExtra("url"), intent.getStringExtra("body"),
				intent.getStringExtra("nextpage"));
	}

	private void show(String title, String url, String body, String next) {
		titleView.setText(title);
		contentView.loadDataWithBaseURL(url, "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
				+ "</head><body>" + (body == null ? "" : body) + "</body></html>", "text/html", "utf-8", null);
		contentView.scrollTo(0, 0);
		nextPage = next;
		nextButton.setVisibility(TextUtils.isEmpty(next) ? View.GONE : View.VISIBLE);
	}

	/** Next page. */
	@Override
	public void onClick(View v) {
		if (loader == null) {
			loader = new WebView(this);
			loader.getSettings().setJavaScriptEnabled(true);
			JsObjReadDetect detect = new JsObjReadDetect();
			detect.setReadModeDetectListener(this);
			loader.addJavascriptInterface(detect, "readdetect");
			loader.setWebViewClient(new NextPageClient());
		}
		nextButton.setEnabled(false);
		loader.loadUrl(nextPage);
	}

	/** The article of the next page (from the page's script thread). */
	@Override
	public void onReadingMode(String htmlBody, String nextPageUrl) {
		runOnUiThread(new ShowNextPage(htmlBody, nextPageUrl));
	}

	@Override
	protected void onDestroy() {
		if (loader != null) {
			loader.destroy();
		}
		super.onDestroy();
	}

	/** Runs the read-mode script in each page the loader has loaded. */
	private final class NextPageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			nextButton.setEnabled(true);
			JsInterface.getInstance().runJsCodeWithName(view, "readdetect");
		}
	}

	private final class ShowNextPage implements Runnable {
		private final String body;
		private final String next;

		ShowNextPage(String body, String next) {
			this.body = body;
			this.next = next;
		}

		@Override
		public void run() {
			show(loader.getTitle(), loader.getUrl(), body, next);
		}
	}
}
