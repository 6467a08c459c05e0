/*
 * Shows a paged list of recommended sites. Each page is read from a JSON cache file when one
 * exists and downloaded otherwise. Results, icons and state changes come back to RecommendHandler
 * as MSG_* messages. Scrolling down to the bottom raises page and loads the next page, with
 * isLoadingMore preventing a second request. rollbackPage undoes the increment and retries after
 * 500 ms. Icons are cached under the MD5 of their URL, then decoded on a CoreHelper worker or
 * first downloaded by FavIconUpdateTask.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.CoreHelper;
import com.mx.core.MxListView;
import com.mx.core.TaskExecutor;
import com.mx.util.DebugLog;
import com.mx.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickDialRecommendFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * The message codes are consecutive offsets from the hash of the class's simple name, so they
	 * form one distinct block.
	 */
	private final static int MESSAGE_BASE = QuickDialRecommendFragment.class
			.getSimpleName().hashCode();
	final static int MSG_CONTENT = MESSAGE_BASE + 1;
	final static int MSG_ICON = MESSAGE_BASE + 2;
	final static int MSG_SHOW_LOADING = MESSAGE_BASE + 3;
	final static int MSG_ADDED = MESSAGE_BASE + 4;
	final static int MSG_NO_MORE = MESSAGE_BASE + 5;
	final static int MSG_ALL_LOADED = MESSAGE_BASE + 6;
	final static int MSG_SCROLL_LOADING = MESSAGE_BASE + 7;
	final static int MSG_ERROR = MESSAGE_BASE + 8;
	final static int MSG_EMPTY = MESSAGE_BASE + 9;

	/**
	 * Page caches are named from this prefix, the page number and .json. Page 2 reads
	 * <filesDir>/<language>_<country>_quickdial_recommend2.json, so each locale keeps its own
	 * cache.
	 */
	private final static String recommendCachePrefix = AppEnvironment.filesDir + "/"
			+ AppEnvironment.language + "_" + AppEnvironment.country
			+ "_quickdial_recommend";

	RecommendAdapter adapter;
	SharedPreferences prefs;
	ProgressBar progressBar;
	TextView loadingText;
	private MxListView listView;
	/**
	 * The page last requested. It starts at 1, onScroll raises it, and rollbackPage and resetPage
	 * lower or reset it.
	 */
	int page = 1;
	/**
	 * Stays false until the first scroll-state change, so onScroll calls made during the initial
	 * layout never trigger paging.
	 */
	private boolean hasScrolled = false;
	boolean isLoadingMore = false;
	boolean hasLoadedAll = false;
	Handler handler = new RecommendHandler(this);

	/**
	 * Replaces each placeholder in the URL template. %dev% always becomes 1, %apl% becomes the SDK
	 * level, %country% and %lan% become the locale, and %page% becomes the page number. For
	 * example, "...&p=%page%" with page 3 gives "...&p=3".
	 */
	static String fillUrlParams(String url, int page) {
		return url.replace("%dev%", "1")
				.replace("%apl%", "" + AppEnvironment.sdkInt)
				.replace("%country%", AppEnvironment.country)
				.replace("%lan%", AppEnvironment.language)
				.replace("%page%", "" + page);
	}

	static void showToast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	// Shows the cached icon if present, otherwise downloads it first.
	static void displayIcon(QuickDialRecommendFragment fragment,
			ImageView icon, String url) {
		String path = getCachePath(url);
		if (new File(path).exists()) {
			CoreHelper.getInstance();
			CoreHelper.execute(new LoadIconRunnable(fragment, path, icon));
		} else {
			TaskExecutor.getInstance().execute(
					new FavIconUpdateTask(fragment, url, path, icon));
		}
	}

	/**
	 * Decodes the file on the calling thread and posts an {ImageView, Bitmap} pair as MSG_ICON.
	 * The Bitmap is null if the file cannot be decoded.
	 */
	static void sendIconBitmap(QuickDialRecommendFragment fragment,
			String path, ImageView icon) {
		Message msg = fragment.handler.obtainMessage(MSG_ICON);
		msg.obj = new Object[] { icon, BitmapFactory.decodeFile(path) };
		fragment.handler.sendMessage(msg);
	}

	/**
	 * Two objects are equal here when their serialized JSON strings are identical.
	 */
	static boolean containsJson(ArrayList list, JSONObject object) {
		for (JSONObject item : (ArrayList<JSONObject>) list) {
			if (item.toString().equals(object.toString())) {
				return true;
			}
		}
		return false;
	}

	static void loadIconWithoutDownload(QuickDialRecommendFragment fragment,
			ImageView icon, String url) {
		fragment.loadIcon(icon, url, false);
	}

	/**
	 * Steps page back by one and retries the load after the delay set in scheduleNextPage.
	 */
	static void rollbackPage(QuickDialRecommendFragment fragment) {
		fragment.page--;
		fragment.scheduleNextPage();
	}

	static void postUiUpdate(QuickDialRecommendFragment fragment) {
		Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new RecommendUiUpdateTask(fragment));
		}
	}

	static void postUiTask(QuickDialRecommendFragment fragment) {
		fragment.getActivity().runOnUiThread(new EmptyStateRunnable(fragment));
	}

	/**
	 * clearLoadingMore, resetPage and markLoadedAll each set one field and return its new value,
	 * so callers can use them inside expressions.
	 */
	static boolean clearLoadingMore(QuickDialRecommendFragment fragment) {
		fragment.isLoadingMore = false;
		return false;
	}

	static int resetPage(QuickDialRecommendFragment fragment) {
		fragment.page = 1;
		return 1;
	}

	static boolean markLoadedAll(QuickDialRecommendFragment fragment) {
		fragment.hasLoadedAll = true;
		return true;
	}

	/** Puts the view shown while the list is empty back to loading: spinner and loading text. */
	static void resetLoadingView(QuickDialRecommendFragment fragment) {
		fragment.progressBar.setVisibility(View.VISIBLE);
		fragment.loadingText.setText(R.string.qd_loading);
	}

	final void scheduleNextPage() {
		// Runs RecommendReloadTask through this fragment's handler 500 ms from now.
		handler.postDelayed(new RecommendReloadTask(this), 500);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fragment state is kept in a private preference file named qd_rcmd.
		prefs = getActivity().getSharedPreferences("qd_rcmd",
				Context.MODE_PRIVATE);

		RelativeLayout root = new RelativeLayout(getActivity());
		root.setBackgroundResource(PreferenceManager2.getInstance().useAlternateBackground ? R.drawable.bg_1
				: R.drawable.bg_0);
		root.setOnClickListener(new RecommendClickListener(this));

		LinearLayout emptyView = (LinearLayout) View.inflate(getActivity(),
				R.layout.fragment_rcmd_footview, null);
		progressBar = (ProgressBar) emptyView
				.findViewById(R.id.rcmd_loading_bar);
		loadingText = (TextView) emptyView.findViewById(R.id.rcmd_loading_text);

		RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		emptyView.setLayoutParams(emptyParams);

		emptyView.setVisibility(View.GONE);
		root.addView(emptyView);
		listView = new MxListView(getActivity());
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider_color)));
		listView.setDividerHeight(1);
		adapter = new RecommendAdapter(this, (byte) 0);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		root.addView(listView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		DebugLog.debug();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugLog.debug();
		// Loads the current page as soon as the activity exists, starting with page 1 on first
		// creation.
		loadPage(page);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (listView != null && isVisibleToUser) {
			// Redraws the rows when the page is shown again, picking up icons or states that
			// changed while it was hidden.
			listView.invalidateViews();// refresh
		}
		String tag = "setUserVisibleHint isVisibleToUser = " + isVisibleToUser;
		DebugLog.debug();
	}

	final void loadPage(int pageNumber) {
		String tag = "reloadData page =" + pageNumber;
		DebugLog.debug();
		File cache = new File(recommendCachePrefix + pageNumber + ".json");
		// A cached page is read by LocalPageLoadTask. Without a cache, page 1 shows the empty
		// state first, and every page is then downloaded to that same file.
		if (cache.exists()) {
			CoreHelper.getInstance();
			CoreHelper.execute(new LocalPageLoadTask(this, cache, pageNumber));
		} else {
			if (pageNumber == 1) {
				// For first page, there's no local response cache, show empty
				// screen.
				handler.sendEmptyMessage(MSG_EMPTY);
			}
			downloadPage(pageNumber, cache);
		}
	}

	final void downloadPage(int pageNumber, File file) {
		TaskExecutor.getInstance().execute(new RemoteFetchTask(this, pageNumber, file));
	}

	/**
	 * Returns true and posts the content array as MSG_CONTENT whenever the response parses. A
	 * missing nextpage flag counts as true, so MSG_ALL_LOADED is posted only when the response
	 * explicitly says false. On a parse error, MSG_ERROR is shown only while the list is still
	 * empty, so an error on a later page leaves the loaded rows visible.
	 */
	final boolean parseResponse(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray content = json.getJSONArray("content");
			Message msg = handler.obtainMessage(MSG_CONTENT);
			boolean hasNextPage = json.optBoolean("nextpage", true);
			msg.obj = content;
			handler.sendMessage(msg);
			if (!hasNextPage) {
				handler.sendEmptyMessage(MSG_ALL_LOADED);
			}
			return true;
		} catch (JSONException e) {
			if (adapter.items.size() == 0) {
				handler.sendEmptyMessage(MSG_ERROR);
			}
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The MD5 of the URL bytes is appended straight to quickDialDir, with no separator added here.
	 */
	static String getCachePath(String url) {
		String key = Md5Utils.md5(url.getBytes());
		return AppEnvironment.quickDialDir + key;
	}

	/**
	 * Runs IconFetchTask through CoreHelper; shouldDownload tells it whether it may fetch an icon
	 * that is not cached.
	 */
	final void loadIcon(ImageView icon, String url, boolean shouldDownload) {
		CoreHelper.getInstance();
		CoreHelper.execute(new IconFetchTask(this, url, shouldDownload, icon));
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		ImageView icon = (ImageView) view
				.findViewById(R.id.recommend_list_item_icon);
		JSONObject item = this.adapter.getObject(position);
		// The stored URL is decoded before use. It goes with the appname title and the icon URL to
		// ClickRecordTask, and the row icon is then reloaded with downloading allowed.
		String url = Uri.decode(item.optString("url"));
		String iconUrl = item.optString("icon");
		String title = item.optString("appname");
		CoreHelper.getInstance();
		CoreHelper.enqueue(new ClickRecordTask(this, url, title, iconUrl));
		loadIcon(icon, url, true);
	}

	private int lastFirstVisibleItem = -1;// 最后一次处理过的第一个可视项
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		String tag = "onScroll firstVisibleItem =" + firstVisibleItem
				+ ";visibleItemCount=" + visibleItemCount + ";totalItemCount="
				+ totalItemCount + ";mLastFirstVisibleItem="
				+ lastFirstVisibleItem;
		DebugLog.debug();
		if (hasScrolled) {
			// Paging needs both movement toward later items and the last visible row being the
			// last row. For example, with first=5, visible=10 and total=15, lastItem is 15 and
			// equals the total. If the previous first was 3, the list moved forward, so page is
			// raised and loaded.
			int lastItem = firstVisibleItem + visibleItemCount;
			boolean isScrollUp = lastFirstVisibleItem < firstVisibleItem;
			boolean reachedBottom = lastItem == totalItemCount;
			String tag2 = "onScroll isLoadingMore =" + isLoadingMore
					+ ";isScrollUp=" + isScrollUp + ";reachBottom="
					+ reachedBottom;
			DebugLog.debug();
			if (!this.isLoadingMore && isScrollUp
					&& reachedBottom) {
				isLoadingMore = true;
				handler.sendEmptyMessage(MSG_SCROLL_LOADING);
				page++;
				loadPage(page);
			}
			// Updated on every call after the first scroll, so the direction is always compared
			// with the previous callback.
			lastFirstVisibleItem = firstVisibleItem;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		hasScrolled = true;

		String tag = "onScrollStateChanged scrollState=" + scrollState;
		DebugLog.debug();
	}
}
