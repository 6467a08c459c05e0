/*
 * Drives the reader's page-change logic from ViewPager callbacks, using activity state that both
 * callbacks read and write: currentPosition, lastSettledPosition, readPositions and the static
 * edgeDragCount. A page change is committed once the pager comes to rest on a new position. Drags
 * at the first or last page can end the activity. Each selection posts a LoadDataTask the first
 * time a position is seen, then moves the running WebView to the selected page.
 */
package com.mx.garralia.navigation.reader;

import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.core.CoreHelper;
import com.mx.util.DebugLog;

final class ReaderPageChangeListener implements ViewPager.OnPageChangeListener {
	final RssNewsReaderActivity.ReaderForLocalClientView view;

	ReaderPageChangeListener(RssNewsReaderActivity.ReaderForLocalClientView view) {
		this.view = view;
	}

	public final void onPageScrollStateChanged(int state) {
		String message = "onPageScrollStateChanged," + state + ","
				+ RssNewsReaderActivity.edgeDragCount + ",mPosition="
				+ view.activity.currentPosition;
		DebugLog.debug();
		// The change is committed only if the pager rests somewhere other than where the drag
		// began, and recording the new position afterwards stops a second commit for the same
		// page.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if (view.activity.lastSettledPosition != view.activity.currentPosition) {
				view.activity.commitPageChange();
				view.activity.lastSettledPosition = view.activity.currentPosition;
			}
		} else if (ViewPager.SCROLL_STATE_DRAGGING == state) {
			// The position at the start of a drag is the baseline the idle branch compares
			// against.
			view.activity.lastSettledPosition = view.activity.currentPosition;
		}
		// With an empty adapter getCount() - 1 is -1, so only position 0 counts as an edge.
		if (view.activity.edgeSwipeEnabled
				&& (view.activity.currentPosition == 0 || view.activity.currentPosition == view.pagerAdapter.getCount() - 1)) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				RssNewsReaderActivity.edgeDragCount++;
			} else {
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					RssNewsReaderActivity.onEdgeSettling();
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					// A zero count at rest shows a toast; any positive count commits the current
					// page and closes the activity.
					if (RssNewsReaderActivity.edgeDragCount == 0) {
						Toast.makeText(
								view.getContext(),
								R.string.rssnews_readed_none,
								Toast.LENGTH_LONG).show();
					} else if (RssNewsReaderActivity.edgeDragCount > 0) {
						view.activity.commitPageChange();
						view.activity.finish();
					}
				}
			}
		}
	}

	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		RssNewsReaderActivity.syncPagerState(view.activity);
	}

	public final void onPageSelected(int position) {
		// The outgoing item must be read before currentPosition is overwritten below; getItem
		// returns null past the end of the list.
		ReaderItem preRssItem = view.pagerAdapter.getItem(view.activity.currentPosition);
		
		view.onItemDeselected(preRssItem);
		view.activity.currentPosition = position;
		
		RssNewsReaderActivity.syncPagerState(view.activity);
		// From here on preRssItem holds the newly selected item, not the previous one.
		ReaderItem rssItem = preRssItem = view.pagerAdapter.getItem(position);

		String message = "onPageSelected: position: " + position + "  title: "+ rssItem.title
						+ " infoType: " + rssItem.infoType;
		DebugLog.info();
		// Positions are only ever added to readPositions here, so the load task is posted at most
		// once per position.
		if (preRssItem != null && !view.activity.readPositions.contains(position)) {
			CoreHelper.getInstance().post(
					new LoadDataTask(this,
							preRssItem));
			view.activity.readPositions.add(Integer.valueOf(position));
		}

		// Pages are tagged with their item's viewTag in instantiateItem; the lookup returns null
		// if that page is not attached yet.
		ReaderPageItemView pageItem = (ReaderPageItemView) view.viewPager
				.findViewWithTag(preRssItem.viewTag);
		if (pageItem != null) {
			// WebView.pauseTimers and resumeTimers act on all WebViews, so the old page is paused
			// first and the new one resumed afterwards.
			if (view.currentWebView != null) {
				view.currentWebView.onPause();
				view.currentWebView.pauseTimers();
			}
			view.currentWebView = pageItem.webView;
			if (view.currentWebView != null) {
				view.currentWebView.onResume();
				view.currentWebView.resumeTimers();
			}
			String hashMessage = "webview.hashcode=" + view.currentWebView.hashCode();
			DebugLog.debug();
			// The back state is passed true when the page has no history to go back through.
			view.activity
					.updateBackState(!view.currentWebView
							.canGoBack());
		}

		view.showPosition(position);
		DebugLog.debug();

		view.activity.updatePageState();
	}
}
