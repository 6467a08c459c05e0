package com.mx.garralia.multiplesdk;

import android.graphics.Bitmap;

import com.mx.core.MxActivity;
import com.mx.core.MxClientView;
import com.mx.garralia.BrowserPage;
import com.mx.garralia.ClientViewListener;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxWebView;
import com.mx.garralia.TabInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A plain activity hosting web tabs the way the browser activity does; it writes down what the tabs tell it. */
public class WebHost extends MxActivity<BrowserPage> implements TabInfo, ClientViewListener {
	final List<String> events = new ArrayList<String>();
	final List<String> opened = new ArrayList<String>();
	int activations;

	/** A web tab shown in a new tab, with its web view. */
	MxWebClientView openTab(MxWebClientView view) {
		getViewManager().addTab(view, true);
		return view;
	}

	@Override
	public ClientViewListener getClientViewListener() {
		return this;
	}

	@Override
	public void openUrl(String url, boolean newTab) {
		opened.add(url + (newTab ? " in a new tab" : ""));
	}

	@Override
	public void onClientViewActivised(MxClientView view) {
		activations++;
	}

	@Override
	public boolean onOverrideUrl(String url) {
		return false;
	}

	@Override
	public boolean onOverrideUrlForView(MxBrowserClientView view, String url) {
		return false;
	}

	@Override
	public void onVisitedHistoryUpdated(MxBrowserClientView view) {
		events.add("history " + view.getTitle());
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon, boolean background) {
		events.add("started " + url);
	}

	@Override
	public void onPageFinished(MxBrowserClientView view, String url, boolean background) {
		events.add("finished " + url);
	}

	@Override
	public void onProgressChanged(int progress, boolean background) {
		events.add("progress " + progress);
	}

	/** The host's stand-in web view, which does not page or keep passwords: this one writes down the paging and keeps them. */
	static class RecordingWebView extends MxWebView {
		final List<String> calls = new ArrayList<String>();
		final Map<String, String[]> passwords = new HashMap<String, String[]>();

		RecordingWebView(WebHost host) {
			super(host);
		}

		@Override
		public boolean pageUp(boolean top) {
			calls.add(top ? "top" : "page up");
			return true;
		}

		@Override
		public boolean pageDown(boolean bottom) {
			calls.add(bottom ? "bottom" : "page down");
			return true;
		}

		@Override
		public void stopLoading() {
			calls.add("stop");
		}

		@Override
		public int findAll(String find) {
			calls.add("find " + find);
			return 0;
		}

		@Override
		public void findNext(boolean forward) {
			calls.add(forward ? "next" : "previous");
		}

		@Override
		public void clearMatches() {
			calls.add("clear");
		}

		@Override
		public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
			passwords.put(host + "/" + realm, new String[] { username, password });
		}

		@Override
		public String[] getHttpAuthUsernamePassword(String host, String realm) {
			return passwords.get(host + "/" + realm);
		}
	}
}
