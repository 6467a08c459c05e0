/*
 * Pull-to-refresh news list with a load-more footer whose look, text and click handler follow
 * loadState, which changes only through setLoadMoreState. The scroll and click listeners move it
 * to 2 and call loadMoreListener.onLoadMore, and the owner reports the outcome through
 * showNoMoreData, showLoadError or showLoadIdle. A pull-down refresh goes to
 * loadMoreListener.onRefresh, and its result methods end both the adapter's load controller and
 * the header refresh. Night mode from PreferenceManager2 picks footer and list colours.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.readmode.PullToRefreshBase;
import com.mx.util.DebugLog;

public class PullToRefreshNewsView extends PullToRefreshBase {

	private View footerView;
	// 1 idle, 2 loading, 3 no more data, 4 load failed
	int loadState = 1;
	private Handler handler = new Handler();

	public PullToRefreshNewsView(Context context) {
		super(context, 1);
		((ListView)refreshableView).setOnItemClickListener(new NewsItemClickListener(this));
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// A default listener is installed so loadMoreListener is never null before a scroll or
		// click; owners replace it through setLoadMoreListener.
		setLoadMoreListener(new DefaultNewsViewListener(this));
		applyTheme();
	}

	// Switches the footer to the loading state and asks the listener for more items.
	void startLoadMore() {
		if (canLoadMore()) {
			setLoadMoreState(2);
			loadMoreListener.onLoadMore();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected View createRefreshableView(Context context) {
		ListView lv = new ListView(context);
		lv.setCacheColorHint(Color.parseColor("#00000000"));
		
		// The footer is added before any adapter is set, so ListView wraps later adapters in a
		// HeaderViewListAdapter, which getDataAdapter unwraps.
		footerView = View.inflate(getContext(), R.layout.mx_pull_to_load, null);
		lv.addFooterView(footerView);
		lv.setDivider(null);
		lv.setBackgroundColor(Color.parseColor("#f5f5f5"));
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.layout_anim_from_right);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator(0.5f));
		LayoutAnimationController controller = new LayoutAnimationController(
				animation);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		// Each item starts 0.4 of the 300 ms animation, that is 120 ms, after the one before it.
		controller.setDelay(0.4f);
		lv.setLayoutAnimation(controller);
		lv.setOnScrollListener(new LoadMoreScrollListener(this));
		return lv;
	}

	public void removeFooter() {
		footerView.setVisibility(View.GONE);
		// After this, setLoadMoreState only stores the state and leaves the footer alone.
		// updateFooterStyle, however, still dereferences footerView.
		footerView = null;
	}

	/**
	 * Estimates the list's scroll offset (position), total range and visible extent in scrollbar
	 * units and compares them; a negative direction asks about scrolling up, any other value about
	 * scrolling down.
	 */
	public static boolean canScroll(ListView listView, int direction) {
		boolean canScroll = false;
	    int firstPos = listView.getFirstVisiblePosition();
	    int childCount = listView.getChildCount();
	    int position = 0;
	    if (firstPos >= 0 && childCount > 0) {
	      if (!listView.isSmoothScrollbarEnabled()) {
	        int count = listView.getCount();
	        // Without smooth scrollbars the position is sampled from the first item, the last page
	        // or the middle child; range becomes the item count and extent 1.
	        if (firstPos == 0) {
	          position = 0;
	        } else if (firstPos + childCount == count) {
	          position = count;
	        } else {
	          position = firstPos + childCount / 2;
	        }
	        float ratio = (float) position / count;
	        position = (int) (firstPos + childCount * ratio);
	      } else {
	        // With smooth scrollbars each item counts 100 units and the hidden part of the first
	        // child is added: firstPos 6 with top -50 on a 200 px child gives 600 + 25 = 625.
	        final View child = listView.getChildAt(0);
	        final int top = child.getTop();
	        int height = child.getHeight();
	        if (height > 0) {
	          position = Math.max(firstPos * 100 - (top * 100) / height + (int) ((float) listView.getScrollY() / listView.getHeight()*listView.getCount()*100), 0);
	        }
	      }
	    }
	    
	    int range = 0;
	    if (listView.isSmoothScrollbarEnabled()) {
	    	range = listView.getCount() * 100;
	    	range = Math.max(range, 0);
	    	if(listView.getScrollY()!=0)
	    		range+=Math.abs((int) ((float) listView.getScrollY() / listView.getHeight()*listView.getCount()*100));
	    } else {
	      range = listView.getCount();
	    }
	
	    int extent = 0;
	    int childCount1 = listView.getChildCount();
	    if (childCount1 > 0) {
	      if (listView.isSmoothScrollbarEnabled()) {
	        // Extent is visible children times 100 minus the hidden parts of the first and last
	        // child: 4 children 200 px tall, first top -50, last bottom 50 px past a 700 px list,
	        // give 400 - 25 - 25 = 350.
	        extent = childCount1 * 100;
	        View child = listView.getChildAt(0);
	        final int top = child.getTop();
	        int height = child.getHeight();
	        if (height > 0) {
	          extent = extent + ((top * 100) / height);
	        }

	        child = listView.getChildAt(childCount1 - 1);
	        final int bottom = child.getBottom();
	        height = child.getHeight();
	        if (height > 0) {
	          extent = extent - (((bottom - listView.getHeight()) * 100) / height);
	        }
	      } else {
	        extent = 1;
	      }
	    } else {
	    	extent = 0;
	    }
	    
	    // No scrollable distance, for example no items and no children, means no scrolling in
	    // either direction.
	    if(range - extent == 0)
	    	return false;

	    if (direction < 0) {
	      canScroll = position > 0;
	    } else {
	      // Continuing the example with 10 items: range is 1000, so scrolling down is possible
	      // while 625 < 1000 - 350 - 1 = 649.
	      canScroll = position < range - extent - 1;
	    }
	    return canScroll;
	}

	@Override
	protected void resetHeader() {
		DebugLog.debug();
		Boolean isScrolling = isScrolling();
		String message = "isScrolling:" + isScrolling;
		DebugLog.debug();
		// The header is reset only once scrolling has stopped; otherwise ResetHeaderRunnable is
		// posted to run 200 ms later.
		if(!isScrolling){
			DebugLog.debug();
			super.resetHeader();
		}
		else {
			handler.postDelayed(new ResetHeaderRunnable(this), 200);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Pull-down starts only when the list is at its top, an adapter is bound and no refresh is
		// running.
		if(canScroll(((ListView) refreshableView), -1)
			|| getDataAdapter()==null || isRefreshing()){
			return false;
		}else{
			return true;
		}
	}

	@Override
	protected boolean isReadyForPullUp() {
		// Pull-up is never offered; more items come through the footer and the scroll listener
		// instead.
		return false;
	}

	protected boolean canLoadMore() {
		// Blocks loading with no bound ReaderAdapter, an empty adapter, or a load already in state
		// 2, so a second request is not sent while one runs.
		return getDataAdapter() != null && getDataAdapter().getCount() > 0
				&& loadState != 2;
	}

	int prefetchThreshold = 5;
	NewsViewListener loadMoreListener;

	public void setLoadMoreListener(NewsViewListener listener) {
		loadMoreListener = listener;
	}

	public void setDataAdapter(ReaderAdapter adapter) {
		((ListView)refreshableView).setAdapter(adapter);
	}

	public ReaderAdapter getDataAdapter() {
		HeaderViewListAdapter headerViewAdapter = null;
		// Returns null unless the ListView holds a HeaderViewListAdapter wrapping a ReaderAdapter,
		// for example before setDataAdapter is called.
		if(refreshableView != null
				&& ((ListView)refreshableView).getAdapter() instanceof HeaderViewListAdapter){
			headerViewAdapter = (HeaderViewListAdapter) ((ListView)refreshableView).getAdapter();
		}
		
		if(headerViewAdapter == null
				|| !(headerViewAdapter.getWrappedAdapter() instanceof ReaderAdapter)){
			return null;
		}else{
			return (ReaderAdapter) (headerViewAdapter.getWrappedAdapter());
		}
	}

	/**
	 * The state is stored even without a footer; with one, state 1 hides it, 2 shows the progress
	 * bar and loading text, and 3 and 4 hide the bar and show their message.
	 */
	final void setLoadMoreState(int loadMoreState) {
		loadState = loadMoreState;
		String stateMessage = "mLoadMoreState:" + loadState;
		DebugLog.debug();
		View stateView = footerView;
		String viewMessage = "stateView:" + stateView;
		DebugLog.debug();
		if (stateView != null) {
			switch (loadMoreState) {
			case 1: // idle
				updateFooterStyle(false);
				stateView.setVisibility(View.GONE);
				break;
			case 2: // loading
				stateView.findViewById(R.id.footer_loading_bar).setVisibility(
						View.VISIBLE);
				((TextView) (stateView.findViewById(R.id.footer_load_more_text)))
						.setText(R.string.read_next_cache_loading);
				updateFooterStyle(false);
				stateView.setVisibility(View.VISIBLE);
				break;
			case 3: // no more data
				stateView.findViewById(R.id.footer_loading_bar)
						.setVisibility(View.GONE);
				((TextView) (stateView.findViewById(R.id.footer_load_more_text)))
						.setText(R.string.read_next_cache_no_more);
				updateFooterStyle(true);
				stateView.setVisibility(View.VISIBLE);
				break;
			case 4: // load failed
				stateView.findViewById(R.id.footer_loading_bar).setVisibility(
						View.GONE);
				((TextView) (stateView.findViewById(R.id.footer_load_more_text)))
						.setText(R.string.read_next_cache_failed);
				updateFooterStyle(true);
				stateView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Handed to the footer by updateFooterStyle: states 3 and 4 get loadMoreClickListener, states
	 * 1 and 2 get retryClickListener.
	 */
	OnClickListener loadMoreClickListener = new LoadMoreClickListener(this);
	OnClickListener retryClickListener = new RetryClickListener(this);

	public boolean loadMoreIfNeeded() {
		// Returns false when loading is disabled or no listener is set, and true without a new
		// request when a refresh already shows its header; otherwise it starts the header refresh
		// and calls onRefresh.
		if(!isLoadEnabled())
			return false;
		
		if(isRefreshing() && isHeaderVisible()){
			return true;
		}
		
		if (loadMoreListener != null) {
			startRefreshing();
			loadMoreListener.onRefresh();
			return true;
		}
		
		return false;
	}
	
	private void onLoadFinished(){
		// Needs a bound adapter; the adapter's load controller is finished before the header
		// refresh completes.
		getDataAdapter().getLoadController().finishLoading();
		onRefreshComplete();
	}
	
	public void showLoadError() {
		// The toast text depends on whether the network is reachable; the footer then shows the
		// failed state, whose click starts another load.
		if(AppEnvironment.getInstance().isNetworkAvailable())
			Toast.makeText(getContext(), R.string.mx_newsview_load_failed,
				Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getContext(), R.string.alert_network_not_available,
					Toast.LENGTH_SHORT).show();
		setLoadMoreState(4);
	}

	public void showNoMoreData() {
		setLoadMoreState(3);
	}

	public void showLoadIdle() {
		setLoadMoreState(1);
		getDataAdapter().notifyDataSetChanged();
	}

	public void showNetworkError() {
		if(AppEnvironment.getInstance().isNetworkAvailable())
			Toast.makeText(getContext(), R.string.mx_newsview_load_failed,
				Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getContext(), R.string.alert_network_not_available,
					Toast.LENGTH_SHORT).show();
		// Unlike showLoadError, this ends the pull refresh and leaves the footer state unchanged.
		onLoadFinished();
	}
	
	public void showLoadFailed(){
		Toast.makeText(getContext(),
				R.string.mx_newsview_load_error, Toast.LENGTH_SHORT)
				.show();
		onLoadFinished();
	}
	
	public void showLoadedCount(int count){
		Toast.makeText(
				getContext(),
				getResources().getString(R.string.mx_newsview_load_success,
						count), Toast.LENGTH_SHORT)
				.show();
		onLoadFinished();
		getDataAdapter().notifyDataSetChanged();
	}

	private void updateFooterStyle(boolean isRetry) {
		// isRetry is true for states 3 and 4 and false for 1 and 2; each branch sets a day or
		// night background and the footer's click handler.
		if (isRetry) {
			if (PreferenceManager2.getInstance().nightMode)
				footerView
						.findViewById(R.id.footer_load_more_root)
						.setBackgroundResource(
								R.drawable.mx_browser_rss_item_bg_normal_night);
			else
				footerView
						.findViewById(R.id.footer_load_more_root)
						.setBackgroundResource(
								R.drawable.mx_browser_rss_item_bg_normal);
			footerView.setOnClickListener(loadMoreClickListener);
		} else {
			if (PreferenceManager2.getInstance().nightMode)
				footerView
						.findViewById(R.id.footer_load_more_root)
						.setBackgroundResource(
								R.drawable.mx_browser_rss_loadmore_fail_bg_night);
			else
				footerView
						.findViewById(R.id.footer_load_more_root)
						.setBackgroundResource(
								R.drawable.mx_browser_rss_loadmore_fail_bg);
			
			footerView.setOnClickListener(retryClickListener);
		}
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		// In night mode this also restyles the footer, unless it was removed.
		if(PreferenceManager2.getInstance().nightMode && footerView != null){
			footerView
			.findViewById(R.id.footer_load_more_root)
			.setBackgroundResource(
					R.drawable.mx_browser_feed_groups_col_mg);
			footerView.setOnClickListener(retryClickListener);
		}
		super.setBackgroundResource(resid);
	}

	public void applyTheme() {
		// The cache colour hint and footer colour follow night mode, and the adapter is notified
		// so visible items redraw.
		if(PreferenceManager2.getInstance().nightMode){
			((ListView)refreshableView).setCacheColorHint(Color.BLACK);
			if (footerView != null)
				footerView.setBackgroundColor(getResources().getColor(R.color.mx_newsview_bg_color_night));
		}else{
			((ListView)refreshableView).setCacheColorHint(0xffa8a8a8);
			if (footerView != null)
				footerView.setBackgroundColor(getResources().getColor(R.color.mx_newsview_bg_color_normal));
		}
		if(getDataAdapter() != null)
			getDataAdapter().notifyDataSetChanged();
		// Re-applying the current state restyles the footer with the drawables for the mode just
		// chosen.
		setLoadMoreState(loadState);
	}
}
