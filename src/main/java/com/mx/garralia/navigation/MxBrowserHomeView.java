package com.mx.garralia.navigation;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.garralia.navigation.reader.MxReaderQuickdialClientView;
import com.mx.core.MxActivity;

/**
 * The browser's home page (mx://home, mx://blank): two tab buttons over a pager holding the
 * quick-dial grid (tab 0, MxHomeView) and the reader's channel grid (tab 1); a tap on a button or
 * a swipe switches them, and the page shown gets the home page's page calls. One view serves
 * every browser tab that shows home.
 */
public class MxBrowserHomeView extends MxBrowserClientView {
	final MxViewPager pager;
	private final View[] tabButtons;
	private final MxHomeView dial;
	private final MxReaderQuickdialClientView reader;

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
		dial = new MxHomeView(activity);
		reader = new MxReaderQuickdialClientView(activity, tabInfo);
		pager = new MxViewPager(activity, this);
		pager.setAdapter(new HomePagerAdapter(new View[] { dial, reader }));
		pager.setOnPageChangeListener(new HomePageChangeListener(this));
		content.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(content);
		selectTab(this, 0, false);
	}

	/**
	 * Marks the tab's button, hides the other page and shows this one. A tap turns the pager,
	 * which comes back here as a swipe does.
	 */
	static void selectTab(MxBrowserHomeView view, int tab, boolean fromSwipe) {
		if (!fromSwipe && view.pager.getCurrentItem() != tab) {
			view.pager.setCurrentItem(tab);
			return;
		}
		for (int i = 0; i < view.tabButtons.length; i++) {
			view.tabButtons[i].setSelected(i == tab);
		}
		if (view.isActive()) {
			view.setPageActive(1 - tab, false);
			view.setPageActive(tab, true);
		}
	}

	private void setPageActive(int tab, boolean active) {
		if (tab == 0) {
			if (active) {
				dial.onActive();
			} else {
				dial.onDeActive();
			}
		} else if (active) {
			reader.onActive();
		} else {
			reader.onDeActive();
		}
	}

	@Override
	public void onActive() {
		super.onActive();
		setPageActive(pager.getCurrentItem(), true);
	}

	@Override
	public void onDeActive() {
		setPageActive(pager.getCurrentItem(), false);
		super.onDeActive();
	}

	@Override
	public void onResume() {
		dial.onResume();
	}

	/** Back first ends the quick dial's edit mode. */
	@Override
	public boolean canGoBack() {
		return dial.isEditMode() || super.canGoBack();
	}

	@Override
	public void goBack() {
		if (dial.isEditMode()) {
			dial.exitEditMode();
		} else {
			super.goBack();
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
