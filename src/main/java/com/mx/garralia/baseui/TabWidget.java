/*
 * Horizontal row of tabs that overlap by tabOverlap pixels, with size and spacing taken from the
 * owning TabPanel. currentIndex marks the selected tab, and setCurrentTab and removeTab keep it in
 * range, consult the panel's callback and can scroll the chosen tab into the panel's scroll view.
 * Children are measured at a fixed size and laid out left to right, each pulled back by the
 * overlap. Drawing repeats the children so the selected tab sits on top. Added tabs share one
 * click and one long-click listener, and a layout transition is installed when the second tab
 * arrives.
 */
package com.mx.garralia.baseui;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.mx.garralia.AppEnvironment;
import com.mx.util.DebugLog;

public class TabWidget extends LinearLayout
{
    /**
     * Index 0 counts as selected even before any tab exists. The two listeners are created once
     * here and shared by every tab added later.
     */
    public TabWidget(TabPanel tabpanel, Context context)
    {
    	super(context);
        currentIndex = 0;
        clickListener = new TabWidgetClickListener(this);
        longClickListener = new TabWidgetLongClickListener(this);
        transitionAdded = false;
        tabPanel = tabpanel;
        setOrientation(HORIZONTAL);
        setFocusable(false);
    }

    // Position of the given view among the tabs, or -1 if it is not one of them.
    static int indexOfTab(TabWidget widget, View view)
    {
        for (int i = 0; i < widget.getChildCount(); i++)
        {
            if (widget.getChildAt(i).equals(view))
                return i;
        }
        return -1;
    }

    /**
     * Raises sizeChanged before the default handling. setCurrentTab raises the same flag.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        sizeChanged = true;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The listener set here is called by TabWidgetClickListener when a tab other than the current
     * one is tapped.
     */
    final void setSelectionListener(TabSelectionListener listener)
    {
        selectionListener = listener;
    }

    /**
     * Same as switchToTab: selects with scrolling.
     */
    public final void selectTab(int index)
    {
        setCurrentTab(index, true);
    }

    /**
     * Out-of-range indexes are ignored. The callback fires before currentIndex changes, and only
     * when the index really differs; scroll chooses whether to scroll the tab into view.
     */
    public final void setCurrentTab(int index, boolean scroll)
    {
        String s = (new StringBuilder("setCurrentTab: index: ")).append(index).toString();
        DebugLog.debug();
        if (index < 0 || index >= getChildCount()) {
			return;
		}
		// The old tab may be gone. With three tabs and the last selected, removing index 2 leaves
		// currentIndex 2 with two children, so getChildAt gives null and the deselect is skipped.
		if (getChildAt(currentIndex) != null) {
			getChildAt(currentIndex).setSelected(false);
		}
		if ((index != currentIndex) && (tabPanel.callback != null)) {
			tabPanel.callback.onCurrentTabChanged(index);
		}
		currentIndex = index;
		// Held in a final local so the posted runnable scrolls to this exact view, even if the
		// selection changes before it runs.
		final View tabView = getChildAt(currentIndex);
		tabView.setSelected(true);
		sizeChanged = true;
        if (scroll) {
			// a new tab has no place in the row until the next layout pass
			post(new Runnable() {
				@Override
				public void run() {
					scrollToTab(tabView);
				}
			});
		}
        tabPanel.container.invalidate();
    }

    public final void switchToTab(int index)
    {
        setCurrentTab(index, true);
    }

    /**
     * The tab is removed only when there is no callback or the callback agrees. A negative
     * tabIndex removes the first tab.
     */
    public final void removeTab(final int tabIndex)
    {
        // Removal trace with four tabs. Removing index 3 leaves three, and since 3 is at least 2,
        // the last tab, index 2, is selected. Removing index 1 selects the tab that slid into
        // index 1.
        int currentTabIndex;
        if (tabIndex < 0)
            currentTabIndex = 0;
        else
            currentTabIndex = tabIndex;
        final int nextTabIndex = currentTabIndex;
        String s = (new StringBuilder("TabPanel removeTab is workingnextTab")).append(nextTabIndex).append("  tabIndex").append(tabIndex).toString();
        DebugLog.debug();
        if (tabPanel.callback == null || tabPanel.callback.onRemoveTab(nextTabIndex))
        {
            DebugLog.debug();
            // The tag carries both the requested and the actual index, and is set before
            // removeViewAt so the detached view keeps it.
            getChildAt(nextTabIndex).setTag(new TabRemoveTag(this, tabIndex, nextTabIndex));
            removeViewAt(nextTabIndex);
            // the selected tab keeps its mark when one left of it goes
            if (nextTabIndex < currentIndex)
                currentIndex--;
            int tabCount = getChildCount();
            // When the selected tab itself is removed and a neighbour takes its index,
            // setCurrentTab sees no change of index, so the callback does not fire.
            if (tabCount > 0) {
				if (nextTabIndex >= tabCount - 1) {
					currentTabIndex = tabCount - 1;
				} else {
					currentTabIndex = nextTabIndex;
				}
				String s1 = (new StringBuilder("removeTab(); next active index=")).append(currentTabIndex).append(" tabCount: ").append(tabCount).append(" tabIndex: ").append(tabIndex).toString();
				DebugLog.debug();
				// No scroll is posted after a removal.
				setCurrentTab(currentTabIndex, false);
			} else {
				// -1 marks that nothing is selected, and getCurrentTab then throws.
				currentIndex = -1;
			}
        }
    }

    public final int getCurrentIndex()
    {
        return currentIndex;
    }

    public final View getTabAt(int index)
    {
        return getChildAt(index);
    }

    /**
     * Throws rather than returning null when nothing is selected, for instance after the last tab
     * was removed.
     */
    public final View getCurrentTab()
    {
    	if ((currentIndex < 0) || (currentIndex >= getChildCount())) {
    		throw new IllegalStateException((new StringBuilder("invalid selected index :")).append(currentIndex).toString());
    	}
    	return getChildAt(currentIndex);
    }

    /**
     * Moves by one tab width per call, so a tab far out of view may need several calls.
     */
    public final void scrollToTab(View view)
    {
        DebugLog.debug();
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int location[] = new int[2];
        view.getLocationInWindow(location);
        int tabLeft = location[0];
        String s = (new StringBuilder("selectTabRect: left: ")).append(rect.left).append("  right: ").append(rect.right).append(" window.x: ").append(location[0]).toString();
        DebugLog.debug();
        location = new int[2];
        tabPanel.scrollView.getLocationInWindow(location);
        int scrollLeft = location[0];
        int scrollWidth = tabPanel.scrollView.getWidth();
        int step = tabPanel.tabWidth;
        String s1 = (new StringBuilder("mTabGroup: left: ")).append(scrollLeft).append("  right: ").append(scrollWidth + scrollLeft).toString();
        DebugLog.debug();
        // Scrolls left if the tab starts left of the scroll view, and right if less than one tab
        // width remains to the view's right edge. Example: with the view at x 0, 400 wide, and
        // tabWidth 120, a tab at x 300 has 100 left, so it scrolls right by 120.
        if (tabLeft < scrollLeft) {
			tabPanel.scrollView.setSmoothScrollingEnabled(true);
			tabPanel.scrollView.smoothScrollBy(-step, tabPanel.scrollView.getHeight() + tabPanel.scrollView.getPaddingTop());
		} else if (scrollWidth + scrollLeft - tabLeft < tabPanel.tabWidth) {
			tabPanel.scrollView.setSmoothScrollingEnabled(true);
			tabPanel.scrollView.smoothScrollBy(step, tabPanel.scrollView.getHeight() + tabPanel.scrollView.getPaddingTop());
		}
    }

    public void addView(View view, int index)
    {
		android.widget.LinearLayout.LayoutParams layoutparams;
		// Tabs without layout params get tabWidth by tabHeight with weight 1 and no margins.
		// Params a view already has are kept.
		if (view.getLayoutParams() == null) {
			layoutparams = new android.widget.LinearLayout.LayoutParams(tabPanel.tabWidth, tabPanel.tabHeight, 1.0F);
			layoutparams.setMargins(0, 0, 0, 0);
			view.setLayoutParams(layoutparams);
		}
		// The layout transition is installed once, when the second tab is added.
		if ((index == 1) && (AppEnvironment.sdkInt >= Build.VERSION_CODES.HONEYCOMB) && (!transitionAdded)) {
			DebugLog.debug();
			transitionAdded = true;
			LayoutTransition layouttransition = new LayoutTransition();
			// Appearing tabs animate y from tabHeight up to 0, and disappearing tabs animate it
			// from 0 down to tabHeight.
			ObjectAnimator objectanimator = ObjectAnimator.ofFloat(this, "y", new float[] {
					tabPanel.tabHeight, 0.0F
			});
			ObjectAnimator objectanimator1 = ObjectAnimator.ofFloat(this, "y", new float[] {
					0.0F, tabPanel.tabHeight
			});
			// Neighbours jump at once when a tab appears. A removal animates over 150 ms, and the
			// neighbours start moving after 100 ms.
			layouttransition.setDuration(LayoutTransition.CHANGE_APPEARING, 0L);
			layouttransition.setStartDelay(LayoutTransition.APPEARING, 0L);
			layouttransition.setDuration(LayoutTransition.DISAPPEARING, 150L);
			layouttransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 100L);
			layouttransition.setAnimator(LayoutTransition.APPEARING, objectanimator);
			objectanimator.addListener(new AppearingAnimatorListener(this));
			layouttransition.getAnimator(LayoutTransition.CHANGE_APPEARING).addListener(new ChangeAppearingAnimatorListener(this));
			layouttransition.setAnimator(LayoutTransition.DISAPPEARING, objectanimator1);
			setLayoutTransition(layouttransition);
		}
		// Each tab is made clickable and wired to the widget's shared listeners, which find its
		// position by searching the children.
		view.setClickable(true);
		super.addView(view, index);
		view.setOnClickListener(clickListener);
		view.setOnLongClickListener(longClickListener);
    }

    /**
     * Every child is forced to exactly tabWidth by tabHeight, whatever its own params ask for.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: if the default pass gives 360 for three tabs and tabOverlap is 20, the reported
        // width is 360 - 2 * 20 = 320.
        int measuredWidth = getMeasuredWidth();
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++)
        {
            View view = getChildAt(index);
            int width = tabPanel.tabWidth;
            int height = tabPanel.tabHeight;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            String s = (new StringBuilder("###child width")).append(view.getWidth()).toString();
            DebugLog.debug();
        }

        // Neighbouring tabs overlap, so the row is narrower than the sum of its children.
        setMeasuredDimension(measuredWidth - (childCount - 1) * tabPanel.tabOverlap, getMeasuredHeight());
    }

    /**
     * Each child is centred vertically in the padded height and shifted by its top minus bottom
     * margin. The next child starts tabOverlap pixels before this one's right edge plus right
     * margin. With no padding or margins, width 120 and overlap 20, tabs start at 0, 100 and 200.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int childSpace = getHeight() - getPaddingTop() - getPaddingBottom();
        int childCount = getChildCount();
        int childLeft = getPaddingLeft();
        for (int index = 0; index < childCount; index++)
        {
            View view = getChildAt(index);
            int childHeight = view.getMeasuredHeight();
            int childWidth = view.getMeasuredWidth();
            android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)view.getLayoutParams();
            int childTop = getPaddingTop() + (childSpace - childHeight) / 2 + layoutparams.topMargin - layoutparams.bottomMargin;
            String s = (new StringBuilder("childSpace :")).append(childSpace).append("  childHeight: ").append(childHeight).append(" marginTop: ").append(layoutparams.topMargin).append("  marginBottom: ").append(layoutparams.bottomMargin).append("  paddingTop: ").append(getPaddingTop()).append("  paddingLeft: ").append(getPaddingLeft()).toString();
            DebugLog.debug();
            childLeft += layoutparams.leftMargin;
            view.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            childLeft += childWidth + layoutparams.rightMargin - tabPanel.tabOverlap;
        }

    }

    /**
     * The default pass has drawn every child in order. The loop then draws them again from last to
     * first, so each tab lies over its right neighbour, and the selected tab is drawn last of all.
     */
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        for (int i = getChildCount() - 1; i >= 0; i--)
            drawChild(canvas, getChildAt(i), getDrawingTime());

        // The selected tab is drawn again so it lies on top of its neighbours.
        if (getChildAt(currentIndex) != null)
            drawChild(canvas, getChildAt(currentIndex), getDrawingTime());
    }

    /**
     * Becomes -1 when the last tab is removed, and is read and compared by TabWidgetClickListener.
     */
    int currentIndex;
    TabSelectionListener selectionListener;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;

    /**
     * Raised on resize and on every selection.
     */
    protected boolean sizeChanged;
    /**
     * Ensures addView installs the layout transition only once.
     */
    private boolean transitionAdded;
	final TabPanel tabPanel;
    
}
