package com.mx.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The tabs of an activity and the pages they show: adds, switches and closes tabs, goes back and
 * forward in a tab, shows the current page in the page host, and saves and restores all of it.
 */
public class ViewManager<T extends TabPage> extends TabGroup<T> {
	private final MxActivity<T> activity;
	private PageHost host;

	/** The host may be null until the window that shows the pages exists (see setPageHost). */
	public ViewManager(MxActivity<T> activity, PageHost host) {
		this.activity = activity;
		this.host = host;
	}

	/** Where pages keep files that belong to their saved state. */
	public File getStateDir() {
		return activity.getDir("state", Context.MODE_PRIVATE);
	}

	/** Shows the pages in this host from now on, starting with the current one. */
	public void setPageHost(PageHost host) {
		this.host = host;
		showPage(getCurrentPage());
	}

	/** Opens a tab showing the page, after the others; the first tab always becomes current. */
	public Tab addTab(T page, boolean makeCurrent) {
		Tab tab = new Tab(UUID.randomUUID().toString());
		tab.push(page);
		tabs.add(tab);
		if (makeCurrent || currentIndex < 0) {
			switchTab(tabs.size() - 1);
		}
		return tab;
	}

	public void switchTab(int index) {
		if (index < 0 || index >= tabs.size() || index == currentIndex) {
			return;
		}
		TabPage old = getCurrentPage();
		currentIndex = index;
		update(old, Collections.<TabPage>emptyList());
	}

	/** Closes the tab; when it was the current one, its neighbour is shown (see TabGroup.remove). */
	public void closeTab(int index) {
		if (index < 0 || index >= tabs.size()) {
			return;
		}
		TabPage old = getCurrentPage();
		update(old, remove(index).pages);
	}

	public void closeCurrentTab() {
		closeTab(currentIndex);
	}

	/** Shows the page in the current tab, in place of the pages ahead; opens a tab when there is none. */
	public void pushView(T page) {
		Tab tab = getCurrentTab();
		if (tab == null) {
			addTab(page, true);
			return;
		}
		TabPage old = tab.getPage();
		update(old, tab.push(page));
	}

	public boolean canGoBack() {
		Tab tab = getCurrentTab();
		return tab != null && tab.currentIndex > 0;
	}

	public boolean canGoForward() {
		Tab tab = getCurrentTab();
		return tab != null && tab.currentIndex < tab.pages.size() - 1;
	}

	/** Shows the page before the current one in the current tab. */
	public void goBack() {
		if (canGoBack()) {
			TabPage old = getCurrentPage();
			getCurrentTab().currentIndex--;
			update(old, Collections.<TabPage>emptyList());
		}
	}

	public void goForward() {
		if (canGoForward()) {
			TabPage old = getCurrentPage();
			getCurrentTab().currentIndex++;
			update(old, Collections.<TabPage>emptyList());
		}
	}

	/** Puts every tab (id, pages with their class and state, current page) and the current tab in the bundle. */
	public void saveState(Bundle out) {
		ArrayList<Bundle> tabStates = new ArrayList<Bundle>();
		for (Tab tab : tabs) {
			ArrayList<Bundle> pageStates = new ArrayList<Bundle>();
			for (TabPage page : tab.pages) {
				Bundle state = new Bundle();
				page.saveState(state);
				Bundle pageState = new Bundle();
				pageState.putString("class", page.getClass().getName());
				pageState.putBundle("state", state);
				pageStates.add(pageState);
			}
			Bundle tabState = new Bundle();
			tabState.putString("id", tab.getTabId());
			tabState.putInt("current", tab.currentIndex);
			tabState.putParcelableArrayList("pages", pageStates);
			tabStates.add(tabState);
		}
		out.putParcelableArrayList("vm_tabs", tabStates);
		out.putInt("vm_current", currentIndex);
	}

	/**
	 * Rebuilds the tabs saved by saveState, making their pages through the activity's createPage
	 * (one page object for each single-instance class), and shows the current one. Pages that
	 * can't be made are left out, and so are tabs left with none. Returns false when the bundle
	 * holds no tab.
	 */
	public boolean restoreState(Bundle in) {
		ArrayList<Bundle> tabStates = in == null ? null : in.<Bundle>getParcelableArrayList("vm_tabs");
		if (tabStates == null) {
			return false;
		}
		TabPage old = getCurrentPage();
		HashMap<String, T> single = new HashMap<String, T>();
		for (Bundle tabState : tabStates) {
			Tab tab = new Tab(tabState.getString("id"));
			for (Bundle pageState : tabState.<Bundle>getParcelableArrayList("pages")) {
				String className = pageState.getString("class");
				T page = single.get(className);
				if (page == null) {
					page = activity.createPage(className, pageState.getBundle("state"));
				}
				if (page != null) {
					tab.pages.add(page);
					if (page instanceof MxClientView && ((MxClientView) page).mSingleInstance) {
						single.put(className, page);
					}
				}
			}
			if (!tab.pages.isEmpty()) {
				tab.currentIndex = Math.max(0, Math.min(tabState.getInt("current"), tab.pages.size() - 1));
				tabs.add(tab);
			}
		}
		if (tabs.isEmpty()) {
			return false;
		}
		currentIndex = Math.max(0, Math.min(in.getInt("vm_current"), tabs.size() - 1));
		update(old, Collections.<TabPage>emptyList());
		return true;
	}

	/** After the current page changed: hides the old page, lets go of the dropped ones and shows the new one. */
	private void update(TabPage old, List<TabPage> dropped) {
		TabPage page = getCurrentPage();
		if (old != null && old != page) {
			old.onDeActive();
		}
		for (TabPage p : dropped) {
			release(p);
		}
		if (page != old) {
			showPage(page);
		}
	}

	private void showPage(TabPage page) {
		if (host == null || page == null) {
			return;
		}
		boolean shown = page.getView().getParent() == host.getView();
		// The host activates a page it shows already; a new one is activated here once it is in.
		host.setActiveView(page);
		if (!shown) {
			page.onActive();
			page.afterActive();
		}
	}

	/**
	 * A page no tab holds is taken off the screen and destroyed, except a single-instance page,
	 * which is kept to be shown again.
	 */
	private void release(TabPage page) {
		if (holds(page)) {
			return;
		}
		View view = page.getView();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (!(page instanceof MxClientView && ((MxClientView) page).mSingleInstance)) {
			page.destroy();
		}
	}
}
