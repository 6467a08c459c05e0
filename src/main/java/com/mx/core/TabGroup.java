package com.mx.core;

import java.util.ArrayList;

/** An ordered list of tabs, one of them current. */
public class TabGroup<T extends TabPage> {
	final ArrayList<Tab> tabs = new ArrayList<Tab>();
	int currentIndex = -1;

	public int getCount() {
		return tabs.size();
	}

	/** The tab at the index, or null when there is none there. */
	public Tab getTab(int index) {
		return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
	}

	/** -1 when there is no tab. */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public Tab getCurrentTab() {
		return getTab(currentIndex);
	}

	public int indexOf(Tab tab) {
		return tabs.indexOf(tab);
	}

	/** The page the current tab shows, or null. */
	@SuppressWarnings("unchecked")
	public T getCurrentPage() {
		Tab tab = getCurrentTab();
		return tab == null ? null : (T) tab.getPage();
	}

	/** Whether a tab still holds the page. */
	boolean holds(TabPage page) {
		for (Tab tab : tabs) {
			if (tab.pages.contains(page)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the tab out. When it was the current one, the tab that comes into its place becomes
	 * current (the next one, or the previous one when it was the last); another current tab stays
	 * current.
	 */
	Tab remove(int index) {
		Tab tab = tabs.remove(index);
		if (index < currentIndex || currentIndex >= tabs.size()) {
			currentIndex--;
		}
		return tab;
	}
}
