package com.mx.garralia.history;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mx.garralia.ClientViewListener;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabInfo;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.core.MxActivity;
import com.mx.core.MxToolBar;

/**
 * The history screen: MxHistoryClientView above a tool bar (return, clear). A page picked in the
 * history opens in the browser, which this screen then leaves to. The same view also shows in a
 * browser tab as mx://his, without this tool bar.
 */
public class HistoryActivity extends MxActivity<MxBrowserClientView> implements TabInfo {
	/** The tool bar's return command (its clear command, 32862, is the view's). */
	static final int COMMAND_RETURN = 32857;

	private MxToolBar toolBar;

	/** The history screen's tool bar, or null when the view is shown by another activity. */
	static MxToolBar getToolBar(Activity activity) {
		return activity instanceof HistoryActivity ? ((HistoryActivity) activity).toolBar : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toolBar = new MxToolBar(this);
		setBottomContentView(toolBar);
		MxHistoryClientView view = new MxHistoryClientView(this, this);
		view.loadUrl("mx://his");
		getViewManager().addTab(view, true);
	}

	@Override
	public boolean handleDefaultCommand(int command, View source) {
		if (command == COMMAND_RETURN) {
			finish();
			return true;
		}
		return false;
	}

	/** Back leaves the screen (the history view has no pages of its own to go back to). */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public ClientViewListener getClientViewListener() {
		return null;
	}

	@Override
	public void openUrl(String url, boolean newTab) {
		BackgroundHelper.openUrl(url, newTab, this);
	}
}
