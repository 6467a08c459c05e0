package com.mx.garralia.addons;

import android.graphics.Bitmap;
import android.view.View;

import com.mx.core.MxActivity;
import com.mx.garralia.BrowserPage;
import com.mx.garralia.ClientViewListener;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabInfo;

import java.util.ArrayList;
import java.util.List;

/** A plain activity hosting the add-on pages as the browser window does; it writes down what they ask of it. */
public class AddonHost extends MxActivity<BrowserPage> implements TabInfo, ClientViewListener {
	final List<String> opened = new ArrayList<String>();
	final List<Integer> commands = new ArrayList<Integer>();

	@Override
	public ClientViewListener getClientViewListener() {
		return this;
	}

	@Override
	public void openUrl(String url, boolean newTab) {
		opened.add(url + (newTab ? " in a new tab" : ""));
	}

	@Override
	public boolean handleDefaultCommand(int command, View source) {
		commands.add(command);
		return true;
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
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon, boolean background) {
	}

	@Override
	public void onPageFinished(MxBrowserClientView view, String url, boolean background) {
	}

	@Override
	public void onProgressChanged(int progress, boolean background) {
	}
}
