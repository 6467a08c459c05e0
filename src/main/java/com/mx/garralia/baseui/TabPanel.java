package com.mx.garralia.baseui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * The tab strip of the browser window: a scrolling row of overlapping tabs (TabWidget) with a
 * new-tab button after it. A tap on a tab makes it current and a long press closes it; the owner
 * hears of both through the Callback and keeps its own tabs in step.
 */
public class TabPanel implements TabSelectionListener {

	/** The owner of the strip. */
	public interface Callback {

		/** The current tab was tapped again. */
		void onCurrentTabClick(int index);

		/** Another tab has become the current one. */
		void onCurrentTabChanged(int index);

		/** The tab is about to be closed; false keeps it. */
		boolean onRemoveTab(int index);
	}

	final Callback callback;
	final View container;
	final HorizontalScrollView scrollView;
	final int tabWidth;
	final int tabHeight;
	final int tabOverlap;
	private final TabWidget tabWidget;

	/** Taps on the new-tab button (id R.id.tp_new_tab) go to the listener. */
	public TabPanel(Context context, Callback callback, View.OnClickListener newTabListener) {
		this.callback = callback;
		Resources res = context.getResources();
		tabWidth = res.getDimensionPixelSize(R.dimen.tb_tab_width);
		tabHeight = res.getDimensionPixelSize(R.dimen.tb_tab_height);
		tabOverlap = res.getDimensionPixelSize(R.dimen.tab_widget_cover_width);
		container = View.inflate(context, R.layout.tp_custom_tab_group, null);
		scrollView = (HorizontalScrollView) container.findViewById(R.id.tp_scroll);
		tabWidget = new TabWidget(this, context);
		tabWidget.setSelectionListener(this);
		scrollView.addView(tabWidget, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.findViewById(R.id.tp_new_tab).setOnClickListener(newTabListener);
	}

	public View getView() {
		return container;
	}

	public int getTabCount() {
		return tabWidget.getChildCount();
	}

	/** -1 when there is no tab. */
	public int getCurrentIndex() {
		return tabWidget.getChildCount() == 0 ? -1 : tabWidget.getCurrentIndex();
	}

	/** Adds a tab with the title after the others; it does not become current. */
	public void addTab(CharSequence title) {
		TextView tab = (TextView) View.inflate(container.getContext(), R.layout.tp_tab_indicator, null);
		tab.setText(title);
		tabWidget.addView(tab, tabWidget.getChildCount());
	}

	public void setTabTitle(int index, CharSequence title) {
		View tab = tabWidget.getTabAt(index);
		if (tab instanceof TextView) {
			((TextView) tab).setText(title);
		}
	}

	/** Makes the tab current (the callback hears of it when it changes) and scrolls it into view. */
	public void selectTab(int index) {
		tabWidget.setCurrentTab(index, true);
	}

	/** Closes the tab if the callback agrees; the tab that comes into its place becomes current. */
	public void removeTab(int index) {
		if (index >= 0 && index < tabWidget.getChildCount()) {
			tabWidget.removeTab(index);
		}
	}

	@Override
	public void onTabSelected(int index) {
		selectTab(index);
	}
}
