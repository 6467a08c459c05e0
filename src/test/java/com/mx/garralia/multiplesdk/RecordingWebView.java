package com.mx.garralia.multiplesdk;

import android.content.Context;

import com.mx.garralia.MxWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tests' stand-in web view does not page or keep passwords: this one writes down the paging and keeps them. */
class RecordingWebView extends MxWebView {
	final List<String> calls = new ArrayList<String>();
	final Map<String, String[]> passwords = new HashMap<String, String[]>();

	RecordingWebView(Context context) {
		super(context);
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
