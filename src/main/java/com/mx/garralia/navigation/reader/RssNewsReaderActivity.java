package com.mx.garralia.navigation.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.MxWebView;
import com.mx.garralia.R;
import com.mx.garralia.statistics.ReaderStatistics;
import com.mx.core.TaskExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article reader: the items of a section (extras "secconId", and "position" of the one
 * tapped) in a pager, each page showing file:///android_asset/rss_read.html filled with its item.
 * A summary item fetches its full content; offline its page shows the retry view. Arriving at the
 * first or the last page says there is no more; swiping on past it closes the reader. Started by a
 * push notification (handle_type "push"), it shows the one article at the extra "url".
 */
public class RssNewsReaderActivity extends Activity {
	/** Drags begun on the first or last page since the pager last settled there. */
	static int edgeDragCount;
	static final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	int currentPosition;
	int lastSettledPosition;
	boolean edgeSwipeEnabled = true;
	/** The positions whose items have been marked read. */
	final Collection<Integer> readPositions = new HashSet<Integer>();
	/** True until the page of the current position has been made. */
	boolean isInitialLoad = true;
	View customView;
	int originalOrientation;
	FullscreenHolder fullscreenContainer;
	WebChromeClient.CustomViewCallback customViewCallback;
	ReaderForLocalClientView readerView;
	/** Whether back leaves the reader (the page has no history of its own). */
	private boolean backLeaves = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edgeDragCount = 0;
		readerView = new ReaderForLocalClientView(this);
		Intent intent = getIntent();
		if ("push".equals(intent.getStringExtra("handle_type"))) {
			setContentView(R.layout.rss_reader_loading);
			loadPushItem(intent.getStringExtra("url"));
		} else {
			setContentView(readerView);
			showItems(ReaderDao.getSectionItems(intent.getStringExtra("secconId")), intent.getIntExtra("position", 0));
		}
	}

	/** Fetches the article of a push notification and shows it; without it the reader closes. */
	private void loadPushItem(final String url) {
		final ReaderManager manager = ReaderManager.getInstance(this);
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final ReaderItem item = url == null ? null : manager.fetchItem(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (item == null) {
							Toast.makeText(RssNewsReaderActivity.this, R.string.toast_network_unavailable,
									Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						ArrayList<ReaderItem> items = new ArrayList<ReaderItem>();
						items.add(item);
						setContentView(readerView);
						showItems(items, 0);
					}
				});
			}
		});
	}

	/** Shows the items in the pager, at the position. */
	void showItems(ArrayList<ReaderItem> items, int position) {
		if (items.isEmpty()) {
			finish();
			return;
		}
		position = Math.min(position, items.size() - 1);
		for (int i = 0; i < items.size(); i++) {
			items.get(i).viewTag = i;
		}
		readerView.pagerAdapter.setItems(items);
		readerView.viewPager.setAdapter(readerView.pagerAdapter);
		currentPosition = position;
		lastSettledPosition = position;
		// the pager tells of a selection only when it moves
		if (readerView.viewPager.getCurrentItem() == position) {
			readerView.pageChangeListener.onPageSelected(position);
		} else {
			readerView.viewPager.setCurrentItem(position, false);
		}
	}

	/** The pager has come to rest on a new page: the read time of its item starts. */
	void commitPageChange() {
		ReaderItem item = readerView.pagerAdapter.getItem(currentPosition);
		if (item != null) {
			ReaderStatistics.getInstance().getOrCreateEntry(item);
		}
	}

	void updateBackState(boolean leaves) {
		backLeaves = leaves;
	}

	/** The bar shows the title of the current item. */
	void updatePageState() {
		ReaderItem item = readerView.pagerAdapter.getItem(currentPosition);
		((TextView) readerView.findViewById(R.id.reader_title)).setText(item != null ? item.title : "");
	}

	void setFullscreen(boolean fullscreen) {
		if (fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/** The bar shows the icon of the current page's site. */
	void updateFavicon(WebView view) {
		if (view == readerView.currentWebView) {
			((ImageView) readerView.findViewById(R.id.reader_favicon)).setImageBitmap(view.getFavicon());
		}
	}

	/** The current position follows the pager. */
	static void syncPagerState(RssNewsReaderActivity a) {
		a.currentPosition = a.readerView.viewPager.getCurrentItem();
	}

	/** A drag from the first or last page is turning to another page: the edge count starts again. */
	static void onEdgeSettling() {
		edgeDragCount = 0;
	}

	/** A page has been made while the first pages load: once it is the current one, it stays the current web view. */
	static void attachCurrentWebView(RssNewsReaderActivity a) {
		MxWebView web = a.readerView.currentWebView;
		ReaderPageItemView page = (ReaderPageItemView) web.getParent();
		if (page.item == a.readerView.pagerAdapter.getItem(a.currentPosition)) {
			a.isInitialLoad = false;
			a.updateBackState(!web.canGoBack());
		}
	}

	/** Ends the full-screen video (or other custom view) of a page. */
	static void hideCustomView(RssNewsReaderActivity a) {
		if (a.customView == null) {
			return;
		}
		((ViewGroup) a.getWindow().getDecorView()).removeView(a.fullscreenContainer);
		a.fullscreenContainer = null;
		a.customView = null;
		a.customViewCallback.onCustomViewHidden();
		a.customViewCallback = null;
		a.setFullscreen(false);
		a.setRequestedOrientation(a.originalOrientation);
	}

	@Override
	public void onBackPressed() {
		MxWebView web = readerView.currentWebView;
		if (customView != null) {
			hideCustomView(this);
		} else if (!backLeaves && web != null && web.canGoBack()) {
			web.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (readerView.currentWebView != null) {
			readerView.currentWebView.onResume();
		}
		commitPageChange();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (readerView.currentWebView != null) {
			readerView.currentWebView.onPause();
		}
		readerView.onItemDeselected(readerView.pagerAdapter.getItem(currentPosition));
	}

	/** The black full-screen frame a page's video plays in; it takes every touch. */
	static final class FullscreenHolder extends FrameLayout {
		FullscreenHolder(Context context) {
			super(context);
			setBackgroundColor(Color.BLACK);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}
	}

	/**
	 * The reader's content: the bar and the pager of article pages. Its handler gets message 3 with
	 * a summary item, whose full content it fetches.
	 */
	static final class ReaderForLocalClientView extends FrameLayout {
		final RssNewsReaderActivity activity;
		final ViewPager viewPager;
		final ReaderPagerAdapter pagerAdapter;
		final ReaderPageChangeListener pageChangeListener;
		MxWebView currentWebView;
		final Handler handler;

		ReaderForLocalClientView(RssNewsReaderActivity activity) {
			super(activity);
			this.activity = activity;
			inflate(activity, R.layout.rss_reader_view, this);
			viewPager = (ViewPager) findViewById(R.id.reader_pager);
			pagerAdapter = new ReaderPagerAdapter(this);
			pageChangeListener = new ReaderPageChangeListener(this);
			viewPager.setOnPageChangeListener(pageChangeListener);
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 3) {
						fetchContent((ReaderItem) msg.obj);
					}
				}
			};
		}

		/** Fetches the item's full content; its page then shows it, or the retry view when it could not be had. */
		private void fetchContent(final ReaderItem item) {
			final ReaderManager manager = ReaderManager.getInstance(getContext());
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final ReaderItem full = manager.fetchDetail(item);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (full != null) {
								item.info = full.info;
								item.summary = full.summary;
								item.infoType = "2";
							}
							item.showRefreshView = full == null;
							pagerAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		}

		/** The page of the item is left: its read time ends. */
		void onItemDeselected(ReaderItem item) {
			if (item != null) {
				ReaderStatistics.getInstance().endEntry(item);
			}
		}

		void showPosition(int position) {
			((TextView) findViewById(R.id.reader_position)).setText((position + 1) + "/" + pagerAdapter.getCount());
		}

		/** A page for the item, its script able to read the item through the object "rssReader". */
		ReaderPageItemView createPageView(ReaderItem item, JsObjRssReader reader) {
			ReaderPageItemView page = new ReaderPageItemView(getContext(), item);
			page.webView.getSettings().setJavaScriptEnabled(true);
			page.webView.addJavascriptInterface(reader, "rssReader");
			page.webView.setWebViewClient(new ReaderWebViewClient(this));
			page.webView.setWebChromeClient(new ReaderWebChromeClient(activity));
			return page;
		}

		/** What rss_read.html reads of its item. */
		static final class JsObjRssReader {
			final ReaderForLocalClientView view;
			final ReaderItem item;

			JsObjRssReader(ReaderForLocalClientView view, ReaderItem item) {
				this.view = view;
				this.item = item;
			}

			/** The item as JSON: title, info (HTML), creator, updated (ms), fromuri, and loaded (false while only a summary is there). */
			@JavascriptInterface
			public String getData() {
				JSONObject json = new JSONObject();
				try {
					json.put("title", item.title);
					json.put("info", item.info);
					json.put("creator", item.creator);
					json.put("updated", item.itemUpdated);
					json.put("fromuri", item.fromUri);
					json.put("loaded", "2".equals(item.infoType));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return json.toString();
			}
		}
	}
}
