/*
 * Shows browsing history in the browser's client area: an expandable list of HistoryGroup rows
 * filled by HistoryDao.loadHistoryGroups, a search box wired to SearchTextWatcher, and a
 * HistorySearchListView that starts hidden. The click and context-menu listeners read the
 * package-visible adapter and call back into this view. reload rebuilds the data and returns to
 * the list, and runs from onResume and afterActive. The clear command opens a confirmation dialog,
 * and skin-change broadcasts reapply the background until destroy unregisters this view.
 */
package com.mx.garralia.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.core.AppBroadcaster;
import com.mx.core.MxActivity;
import com.mx.core.MxEditText;
import com.mx.core.MxExpandableListView;
import com.mx.core.MxToolBar;
import com.mx.core.ResourceManager;
import com.mx.core.Skinnable;

import java.util.ArrayList;

public class MxHistoryClientView extends MxBrowserClientView implements Skinnable {
	/**
	 * Items by row id; reloadHistory clears it together with groups so loadHistoryGroups builds
	 * fresh items instead of reusing old ones.
	 */
	private SparseArray<HistoryItem> itemsById = new SparseArray<HistoryItem>();
	HistoryAdapter adapter;
	MxExpandableListView listView;

	/**
	 * Filled by loadHistoryGroups, which appends to it and may insert the not-closed group at the
	 * front.
	 */
	ArrayList<HistoryGroup> groups = new ArrayList<HistoryGroup>();
	Context context = null;
	Handler handler;

	private MxEditText searchBox;
	HistorySearchListView searchListView;
	private TextView emptyView;
	private ViewGroup container;

	public MxHistoryClientView(MxActivity<?> mxActivity, TabInfo tabInfo) {
		super(mxActivity, tabInfo);
		handler = new UiHandler(this);
		AppBroadcaster.getInstance().register("com.mx.action.skin.changed",
				this);
		context = mxActivity;
		inflate(mxActivity, R.layout.history, this);
		this.applySkin();

		searchBox = (MxEditText) findViewById(R.id.history_search_box);
		searchBox.setBackgroundDrawable(ResourceManager.getInstance()
				.getDrawable(R.drawable.address_bar_bg));
		searchBox.getEditText().setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_browser_searchbar_search_normal, 0, 0, 0);
		searchBox.getEditText().setCompoundDrawablePadding(6);
		searchBox.getEditText().setTextSize(13);

		emptyView = new TextView(context);
		emptyView.setTypeface(null, Typeface.BOLD);
		emptyView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		emptyView.setText(R.string.history_empty);
		emptyView.setGravity(Gravity.CENTER);

		listView = (MxExpandableListView) inflate(context,
				R.layout.expandable_listview, null);

		listView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP));

		container = (ViewGroup) findViewById(R.id.history_container);
		container.addView(emptyView);
		container.addView(listView);

		// The list shows emptyView in its place while its adapter reports no data.
		listView.setEmptyView(emptyView);

		if (searchBox != null) {
			searchBox.getEditText().addTextChangedListener(
					new SearchTextWatcher(this));
		}

		listView.setOnGroupClickListener(new HistoryGroupClickListener(this));
		listView.setOnChildClickListener(new HistoryChildClickListener(this));
		listView.setMxMenuListener(new HistoryContextMenuListener(this));

		// The adapter must exist before reloadHistory, which calls adapter.notifyDataSetChanged;
		// the data is loaded before setAdapter attaches the adapter to the list.
		adapter = new HistoryAdapter(this);

		searchListView = new HistorySearchListView(context);
		searchListView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		searchListView.setVisibility(View.GONE);
		container.addView(searchListView);

		reloadHistory();
		listView.setAdapter(adapter);
		// Only a HistoryActivity host has the tool bar; any other host gives none.
		MxToolBar toolbar = HistoryActivity.getToolBar(this.getActivity());
		if (toolbar != null) {
			toolbar.removeAllItems();
			toolbar.setWeightSum(6);
			toolbar.addItem(HistoryActivity.COMMAND_RETURN,
					R.drawable.tb_btn_return, this.getActivity(),
					this.getResources().getString(R.string.history_toolbar_return));
			// 32862 is the command id that handleCommand answers with the clear dialog.
			toolbar.addItem(32862,
					R.drawable.tb_btn_clean, this.getActivity(), this
							.getResources().getString(R.string.history_toolbar_clear));
		}
	}

	@Override
	protected void doLoadUrl(String url) {
	}

	@Override
	public String getTitle() {
		return getActivity().getResources().getString(
				R.string.activity_title_hisotry);
	}

	private void applySkin() {
		if (PreferenceManager2.getInstance().nightMode) {
			BackgroundHelper.setBackgroundResource(getResources(),
					R.drawable.bg_window_nightmode, this);
		} else {
			BackgroundHelper.setBackground(ResourceManager.getInstance()
					.getSkinResources(), ResourceManager.getInstance()
					.getResourceId(R.drawable.bg_window), this);
		}
	}

	/**
	 * Both containers are cleared first because loadHistoryGroups reuses items already in
	 * itemsById and appends to groups.
	 */
	private void reloadHistory() {
		groups.clear();
		itemsById.clear();
		HistoryDao.loadHistoryGroups(itemsById, groups);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void updateTopPanelToolbarStatus() {

	}

	/**
	 * Only makes the tool bar visible; a host without one is left as is.
	 */
	@Override
	protected void updateBottomToolbarStatus() {
		MxToolBar toolbar = HistoryActivity.getToolBar(getActivity());
		if (toolbar != null)
			toolbar.setVisibility(VISIBLE);
	}

	@Override
	public void destroy() {
		AppBroadcaster.getInstance().unregister(this);
	}

	@Override
	public void afterActive() {
		super.afterActive();
		reload();
	}

	/**
	 * Rebuilds the data, shows the main list, hides search results and reapplies the skin.
	 */
	@Override
	public void reload() {
		reloadHistory();
		listView.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		this.applySkin();
	}

	@Override
	public void onActive() {
		super.onActive();
	}

	@Override
	public void onResume() {
		this.reload();
	}

	/**
	 * Returns false for any command other than 32862 so the caller can handle it; the dialog's
	 * buttons get ConfirmClearListener and CancelClearListener, both given this view.
	 */
	@Override
	public boolean handleCommand(int command, View view) {
		boolean handled = true;
		switch (command) {
		case 32862:
			new MxAlertDialog.Builder(this.getContext())
					.setTitle(R.string.history_clear)
					.setMessage(R.string.history_clear_warning)
					.setPositiveButton(R.string.confirm_dialog_ok,
							new ConfirmClearListener(this))
					.setNegativeButton(R.string.confirm_dialog_cancel,
							new CancelClearListener(this)).create().show();
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		// Only the skin-change action is acted on; any other action is ignored.
		if (intent.getAction().equals("com.mx.action.skin.changed")) {
			this.applySkin();
		}
	}

}
