package com.mx.garralia.baseui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mx.core.MxActivity;
import com.mx.garralia.R;

/**
 * The find-in-page bar, for web views without their own find dialog (before Android 3.0): a text
 * field over the top of the window. What is typed is found and marked in the page; the arrows go
 * to the next and the previous match, and close ends the search.
 */
public class FindInPageController implements TextWatcher, View.OnClickListener {

	private final View bar;
	private final EditText input;
	private WebView webView;

	public FindInPageController(MxActivity<?> activity) {
		bar = View.inflate(activity, R.layout.browser_find, null);
		input = (EditText) bar.findViewById(R.id.find_text);
		input.addTextChangedListener(this);
		bar.findViewById(R.id.find_previous).setOnClickListener(this);
		bar.findViewById(R.id.find_next).setOnClickListener(this);
		bar.findViewById(R.id.find_close).setOnClickListener(this);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	/** The web view whose page is searched. */
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public void setSearchText(String text) {
		input.setText(text);
		input.setSelection(text.length());
		input.requestFocus();
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (webView != null) {
			webView.findAll(s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.find_next) {
			webView.findNext(true);
		} else if (id == R.id.find_previous) {
			webView.findNext(false);
		} else if (id == R.id.find_close) {
			webView.clearMatches();
			((ViewGroup) bar.getParent()).removeView(bar);
		}
	}
}
