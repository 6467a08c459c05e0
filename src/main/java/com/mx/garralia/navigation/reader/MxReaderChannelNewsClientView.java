package com.mx.garralia.navigation.reader;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.core.LayoutDefaults;
import com.mx.core.MxActivity;
import com.mx.core.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscribed channel's news (mx://news?section=ID): its stored items in a pull-to-refresh list.
 * A first visit fetches the newest page from the feed server; a pull fetches newer items, the end
 * of the list older ones; a tap opens the item in RssNewsReaderActivity.
 */
public class MxReaderChannelNewsClientView extends MxBrowserClientView {
	final PullToRefreshNewsView newsView;
	final ContentView contentView;
	final ReaderChannelHandler handler = new ReaderChannelHandler(this);
	String sectionId;
	/** The subscribed sections, in grid order. */
	private List<String> channels = new ArrayList<String>();
	private final TextView titleView;

	public MxReaderChannelNewsClientView(MxActivity<?> activity, TabInfo tabInfo) {
		super(activity, tabInfo);
		View content = View.inflate(activity, R.layout.reader_channel_news, null);
		titleView = (TextView) content.findViewById(R.id.reader_news_title);
		newsView = new PullToRefreshNewsView(activity);
		newsView.setLoadMoreListener(new ChannelNewsCallback(this));
		FrameLayout frame = (FrameLayout) content.findViewById(R.id.reader_news_frame);
		frame.addView(newsView, LayoutDefaults.PARAMS);
		contentView = new ContentView(frame);
		content.findViewById(R.id.reader_news_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshChannels(MxReaderChannelNewsClientView.this);
			}
		});
		setContentView(content);
		ReaderManager.getInstance(activity).register(this);
	}

	/** mx://news?section=ID shows that section. */
	@Override
	protected void doLoadUrl(String url) {
		sectionId = Uri.parse(url).getQueryParameter("section");
		refreshChannels(this);
	}

	@Override
	public String getTitle() {
		return titleView.getText().toString();
	}

	/** Reads the subscribed sections again and shows the current one afresh (empty when it is gone). */
	static void refreshChannels(MxReaderChannelNewsClientView view) {
		List<String> subscribed = new ArrayList<String>();
		for (ReaderSection section : ReaderDao.getActiveSections()) {
			subscribed.add(section.sectionId);
		}
		view.channels = subscribed;
		int index = subscribed.indexOf(view.sectionId);
		if (index >= 0) {
			view.loadChannel(index);
		} else {
			view.handler.sendEmptyMessage(6);
		}
	}

	/** Shows the index-th subscribed section: its stored items, or the newest ones fetched now. */
	void loadChannel(int index) {
		sectionId = channels.get(index);
		ReaderSection section = ReaderDao.findSection(sectionId, ReaderConfig.getLanguage());
		titleView.setText(section != null ? section.title : sectionId);
		ReaderAdapter old = newsView.getDataAdapter();
		if (old != null) {
			old.close();
		}
		ReaderAdapter adapter = new ReaderAdapter(getContext(), sectionId);
		newsView.setDataAdapter(adapter);
		newsView.setLoadMoreState(1);
		if (adapter.getCount() > 0) {
			handler.sendEmptyMessage(3);
		} else if (!AppEnvironment.getInstance().isNetworkAvailable()) {
			showError(R.string.alert_network_not_available);
		} else {
			handler.sendEmptyMessage(2);
			fetch("new", new Result() {
				@Override
				void done(int added) {
					if (added < 0) {
						showError(R.string.reader_news_error);
					} else {
						updateNewsList();
						handler.sendEmptyMessage(newsView.getDataAdapter().getCount() > 0 ? 3 : 6);
					}
				}
			});
		}
	}

	/** A pull: newer items, then "N loaded", or why there are none. */
	void refreshNews() {
		if (!AppEnvironment.getInstance().isNetworkAvailable()) {
			newsView.showNetworkError();
			return;
		}
		fetch("new", new Result() {
			@Override
			void done(int added) {
				if (added < 0) {
					newsView.showLoadFailed();
				} else {
					newsView.showLoadedCount(added);
				}
			}
		});
	}

	/** The end of the list: older items, or the footer says there are no more or the load failed. */
	void loadMoreNews() {
		if (!AppEnvironment.getInstance().isNetworkAvailable()) {
			newsView.showLoadError();
			return;
		}
		fetch("old", new Result() {
			@Override
			void done(int added) {
				if (added < 0) {
					newsView.showLoadError();
				} else if (added == 0) {
					newsView.showNoMoreData();
				} else {
					updateNewsList();
					newsView.showLoadIdle();
				}
			}
		});
	}

	/** The list shows the section's rows as they are now. */
	void updateNewsList() {
		ReaderAdapter adapter = newsView.getDataAdapter();
		if (adapter != null) {
			adapter.getLoadController().finishLoading();
		}
	}

	/** Coming back from the reader, the rows show what was read. */
	@Override
	public void onActive() {
		super.onActive();
		updateNewsList();
	}

	@Override
	public boolean restore(Bundle state) {
		super.restore(state);
		if (mUrl != null) {
			doLoadUrl(mUrl);
		}
		return true;
	}

	@Override
	public void destroy() {
		ReaderManager.getInstance(getContext()).unregister(this);
		ReaderAdapter adapter = newsView.getDataAdapter();
		if (adapter != null) {
			adapter.close();
		}
	}

	private void showError(int message) {
		((TextView) findViewById(R.id.reader_news_error_text)).setText(message);
		handler.sendEmptyMessage(5);
	}

	/** Fetches items of the current section in the background and hands the count to the result on the main thread, unless the section changed meanwhile. */
	private void fetch(final String order, final Result result) {
		final String section = sectionId;
		final ReaderManager manager = ReaderManager.getInstance(getContext());
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final int added = manager.fetchItems(section, order, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (section.equals(sectionId)) {
							result.done(added);
						}
					}
				});
			}
		});
	}

	private abstract static class Result {
		abstract void done(int added);
	}

	/** Shows one of the list, the loading view, the empty view and the error view. */
	static final class ContentView {
		private final View list;
		private final View loading;
		private final View empty;
		private final View error;

		ContentView(FrameLayout frame) {
			list = frame.getChildAt(frame.getChildCount() - 1);
			loading = frame.findViewById(R.id.reader_news_loading);
			empty = frame.findViewById(R.id.reader_news_empty);
			error = frame.findViewById(R.id.reader_news_error);
			showLoading();
		}

		void showLoading() {
			show(loading);
		}

		void showContent() {
			show(list);
		}

		void showEmpty() {
			show(empty);
		}

		void showError() {
			show(error);
		}

		private void show(View shown) {
			for (View v : new View[] { list, loading, empty, error }) {
				v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
			}
		}
	}
}
