/*
 * Lists frequently visited pages from a cursor-backed MostVisitedAdapter, with a centered message
 * when the list is empty. The data is loaded by MostVisitedLoadTask on CoreHelper when the view is
 * built and again each time the page becomes visible. Tapping a row reads its title, url and
 * add_to_qa columns and enqueues MostVisitedClickTask with them. The adapter's cursor is closed
 * when the fragment is destroyed.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.core.CoreHelper;
import com.mx.core.MxListView;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.util.DebugLog;

public class QuickDialMostVisitedFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Handler bound to this fragment, for the background tasks to post their results back to.
	 */
	Handler handler = new MostVisitedHandler(this);
	
	MostVisitedAdapter adapter;
	private MxListView listView;

	/**
	 * Says the page was taken out of quick dial; skipped once the fragment has no activity.
	 */
	static void showToast(Activity activity) {
		if (activity != null) {
			Toast.makeText(activity, R.string.qd_removed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout root = new RelativeLayout(getActivity());
		// The background follows PreferenceManager2's useAlternateBackground flag: bg_1 when it is
		// set, bg_0 otherwise.
		root.setBackgroundResource(PreferenceManager2.getInstance().useAlternateBackground ? R.drawable.bg_1
				: R.drawable.bg_0);
		TextView emptyView = new TextView(getActivity());
		RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		emptyView.setLayoutParams(emptyParams);
		emptyView.setText(R.string.browser_mycarousel_norecord);
		emptyView.setTextColor(getResources().getColor(
				R.color.browser_mycarousel_no_record_text_color));
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.empty_title_text_size));
		// Starts hidden; setEmptyView below lets the list show it only while the adapter has no
		// rows.
		emptyView.setVisibility(View.GONE);
		root.addView(emptyView);
		listView = new MxListView(getActivity());
		// The empty from/to arrays map no columns automatically, so any row binding happens inside
		// MostVisitedAdapter.
		adapter = new MostVisitedAdapter(this, getActivity(),
				new String[] {}, new int[] {});
		// Loading starts before the adapter is attached; the task fills the adapter later.
		loadData();
		listView.setAdapter(adapter);
		listView.setClickable(true);
		listView.setOnItemClickListener(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider_color)));
		listView.setDividerHeight(1);
		listView.setEmptyView(emptyView);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(listParams);
		root.addView(listView);

		DebugLog.debug();
		return root;
	}
	
	/**
	 * Runs MostVisitedLoadTask through CoreHelper.execute, so the query does not block the caller.
	 */
	final void loadData() {
		CoreHelper.getInstance();
		CoreHelper.execute(new MostVisitedLoadTask(this));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		String tag = "setUserVisibleHint isVisibleToUser=" + isVisibleToUser;
		DebugLog.debug();
		// Reloads on every show, so visits recorded while the page was hidden appear.
		if (isVisibleToUser) {
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cursor is moved to the tapped row before its columns are read. The add_to_qa value
		// goes to the task together with the url and title.
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) parent.getAdapter();
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		String title = cursor.getString(cursor
				.getColumnIndex("title"));
		String url = cursor.getString(cursor
				.getColumnIndex("url"));
		String tag = "onItemClick position=" + position + ";id=" + id
				+ ";title=" + title + ";url=" + url;
		DebugLog.debug();
		int addToMycarousel = cursor.getInt(cursor
				.getColumnIndex("add_to_qa"));
		CoreHelper.getInstance();
		CoreHelper.enqueue(new MostVisitedClickTask(this, addToMycarousel, url, title));
	}
	
	@Override
	public void onDestroy() {
		// Closes the adapter's current cursor, if any, so it is released together with the
		// fragment.
		Cursor cursor = adapter.getCursor();
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
