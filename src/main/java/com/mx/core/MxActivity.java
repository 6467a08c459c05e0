package com.mx.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;

/**
 * The base activity of the browser's screens: it keeps the view manager with the tabs and pages
 * it shows, passes commands (toolbar taps) to the current page before handling them itself, sends
 * the back key to the current page and saves the tabs with the activity's state. Unless its view
 * manager gets another page host, pages show in a frame between a top and a bottom content view.
 */
public class MxActivity<T extends TabPage> extends Activity implements ViewController, View.OnClickListener {

	private static final ViewGroup.LayoutParams BAR_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	public ViewManager<T> mViewManager;

	private FrameLayout topContent;
	private FrameLayout pageContent;
	private FrameLayout bottomContent;

	/** A manager showing the pages in this activity's frame; override to give it another host. */
	public ViewManager<T> createViewManager() {
		return new ViewManager<T>(this, new FramePageHost());
	}

	public ViewManager<T> getViewManager() {
		if (mViewManager == null) {
			mViewManager = createViewManager();
		}
		return mViewManager;
	}

	/** The current page gets the command first. */
	@Override
	public boolean handleCommand(int command, View source) {
		TabPage page = getViewManager().getCurrentPage();
		if (page instanceof ViewController && ((ViewController) page).handleCommand(command, source)) {
			return true;
		}
		return handleDefaultCommand(command, source);
	}

	/** A tap on a toolbar item runs the command that is its id. */
	@Override
	public void onClick(View view) {
		handleCommand(view.getId(), view);
	}

	/** Handles a command that the page did not; this base handles none. */
	public boolean handleDefaultCommand(int command, View source) {
		return false;
	}

	/** A page has become the one shown. */
	public void onClientViewActivated(MxClientView view) {
	}

	/**
	 * Makes a page of the named class for a restored tab, through its public constructor whose
	 * parameters all take this activity (as (MxActivity) or (MxActivity, TabInfo)), and gives it
	 * its saved state. Returns null when no such page can be made.
	 */
	@SuppressWarnings("unchecked")
	public T createPage(String className, Bundle state) {
		try {
			for (Constructor<?> c : getClassLoader().loadClass(className).getConstructors()) {
				Class<?>[] types = c.getParameterTypes();
				boolean fits = types.length > 0;
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					fits &= types[i].isInstance(this);
					args[i] = this;
				}
				if (fits) {
					T page = (T) c.newInstance(args);
					page.restore(state);
					return page;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setTopContentView(View view) {
		ensureFrame();
		putContent(topContent, view, BAR_PARAMS);
	}

	public void setBottomContentView(View view) {
		ensureFrame();
		putContent(bottomContent, view, BAR_PARAMS);
	}

	@Override
	public void onBackPressed() {
		TabPage page = getViewManager().getCurrentPage();
		if (page instanceof MxClientView) {
			((MxClientView) page).goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mViewManager != null) {
			mViewManager.saveState(outState);
		}
	}

	private void ensureFrame() {
		if (pageContent != null) {
			return;
		}
		LinearLayout frame = new LinearLayout(this);
		frame.setOrientation(LinearLayout.VERTICAL);
		topContent = new FrameLayout(this);
		pageContent = new FrameLayout(this);
		bottomContent = new FrameLayout(this);
		frame.addView(topContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		frame.addView(pageContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		frame.addView(bottomContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(frame);
	}

	/** Makes the view (none when null) the only one in the place. */
	private static void putContent(ViewGroup place, View view, ViewGroup.LayoutParams params) {
		if (view != null && view.getParent() == place) {
			return;
		}
		place.removeAllViews();
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			place.addView(view, params);
		}
	}

	/** Shows the pages in the middle of the activity's frame. */
	private final class FramePageHost implements PageHost {

		@Override
		public void setActiveView(TabPage page) {
			View place = getView();
			if (page.getView().getParent() == place) {
				page.onActive();
				page.afterActive();
			} else {
				putContent(pageContent, page.getView(), LayoutDefaults.PARAMS);
			}
		}

		@Override
		public View getView() {
			ensureFrame();
			return pageContent;
		}
	}
}
