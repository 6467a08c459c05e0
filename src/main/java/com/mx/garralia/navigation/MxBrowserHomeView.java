package com.mx.garralia.navigation;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.core.MxActivity;

/**
 * The browser's home page (mx://home, mx://blank): two tab buttons over a pager holding the
 * quick-dial page (tab 0) and the reader page (tab 1); a tap on a button or a swipe switches
 * them. One view serves every browser tab that shows home.
 */
public class MxBrowserHomeView extends MxBrowserClientView {
	final MxViewPager pager;
	private final View[] tabButtons;

	public MxBrowserHomeView(MxActivity<?> activity, TabInfo tabInfo) {
		super(activity, tabInfo);
		mSingleInstance = true;
		LinearLayout content = (LinearLayout) View.inflate(activity, R.layout.home_view, null);
		tabButtons = new View[] { content.findViewById(R.id.home_tab_dial), content.findViewById(R.id.home_tab_reader) };
		for (int i = 0; i < tabButtons.length; i++) {
			// HomeTabClickListener tells the buttons apart by these ids.
			tabButtons[i].setId(i);
			tabButtons[i].setOnClickListener(new HomeTabClickListener(this));
		}
		// The quick-dial grid (MxHomeView) and the reader channel grid take these places once they compile.
		View[] pages = new View[] { new FrameLayout(activity), new FrameLayout(activity) };
		pager = new MxViewPager(activity, this);
		pager.setAdapter(new HomePagerAdapter(pages));
		pager.setOnPageChangeListener(new HomePageChangeListener(this));
		content.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(content);
		selectTab(this, 0, false);
	}

	/** Marks the tab's button; unless a swipe brought the pager there already, turns the pager to it. */
	static void selectTab(MxBrowserHomeView view, int tab, boolean fromSwipe) {
		for (int i = 0; i < view.tabButtons.length; i++) {
			view.tabButtons[i].setSelected(i == tab);
		}
		if (!fromSwipe && view.pager.getCurrentItem() != tab) {
			view.pager.setCurrentItem(tab);
		}
	}

	/** While the pager is being swiped, the browser's own swipe gestures stay off. */
	void setPageScrollState(int state) {
		if (state != ViewPager.SCROLL_STATE_IDLE) {
			setCanPerformGesture(false);
		}
	}

	/** A quick-dial tile is being dragged: the pager must not turn under it. */
	void onDragBegin(int position) {
		pager.pagingEnabled = false;
	}

	void onDragEnd() {
		pager.pagingEnabled = true;
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.home_title);
	}

	/** The pager of the home page; its pages find the home view through it. */
	static final class MxViewPager extends ViewPager {
		final MxBrowserHomeView browserHomeView;
		boolean pagingEnabled = true;

		MxViewPager(Context context, MxBrowserHomeView browserHomeView) {
			super(context);
			this.browserHomeView = browserHomeView;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return pagingEnabled && super.onInterceptTouchEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return pagingEnabled && super.onTouchEvent(event);
		}
	}

	/** The fixed pages of the home pager. */
	private static final class HomePagerAdapter extends PagerAdapter {
		private final View[] pages;

		HomePagerAdapter(View[] pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages[position]);
			return pages[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object page) {
			container.removeView((View) page);
		}

		@Override
		public boolean isViewFromObject(View view, Object page) {
			return view == page;
		}
	}
}
