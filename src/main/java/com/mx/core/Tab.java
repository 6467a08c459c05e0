package com.mx.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab: the pages it went through in order, one of them current. Pages after the current one
 * are the ones to go forward to.
 */
public class Tab {
	private final String tabId;
	final ArrayList<TabPage> pages = new ArrayList<TabPage>();
	int currentIndex = -1;

	Tab(String tabId) {
		this.tabId = tabId;
	}

	/** Stays the same for the tab's life and across a save and restore. */
	public String getTabId() {
		return tabId;
	}

	public int getCount() {
		return pages.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/** The page shown, or null when the tab has none. */
	public TabPage getPage() {
		return getPage(currentIndex);
	}

	/** The page at the index, or null when there is none there. */
	public TabPage getPage(int index) {
		return index >= 0 && index < pages.size() ? pages.get(index) : null;
	}

	/** Puts the page after the current one and makes it current; returns the pages it cut off ahead. */
	List<TabPage> push(TabPage page) {
		List<TabPage> ahead = pages.subList(currentIndex + 1, pages.size());
		List<TabPage> dropped = new ArrayList<TabPage>(ahead);
		ahead.clear();
		pages.add(page);
		currentIndex = pages.size() - 1;
		return dropped;
	}
}
