package com.mx.garralia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;

import com.mx.core.MxActivity;
import com.mx.core.MxClientView;
import com.mx.core.MxMenuListener;
import com.mx.core.MxPopupMenu;

/**
 * The base of every tab view of the browser (web page, home, history, add-on views ...): it keeps
 * the address it shows, passes its page events to the host's ClientViewListener, moves back and
 * forward through the pages of its tab, and has the page calls that the views override.
 */
public class MxBrowserClientView extends MxClientView implements BrowserPage {

	/** The address shown, set by loadUrl and by the page as it loads. */
	public String mUrl;

	/** The loading progress, 0 to 100. */
	public int mLoadingProgress;

	private final TabInfo tabInfo;
	private final int groupId;
	private String appId;
	private boolean canPerformGesture = true;
	private boolean selectTextMode;

	public MxBrowserClientView(MxActivity<?> activity, TabInfo tabInfo) {
		this(activity, tabInfo, 0);
	}

	/** The group is the kind of view; web views are pooled by it. */
	public MxBrowserClientView(MxActivity<?> activity, TabInfo tabInfo, int groupId) {
		super(activity);
		this.tabInfo = tabInfo;
		this.groupId = groupId;
	}

	public int getGroupId() {
		return groupId;
	}

	/** The id of the app that asked for the address being loaded (null when it came from the browser). */
	public String getAppId() {
		return appId;
	}

	public void loadUrl(String url) {
		mUrl = url;
		doLoadUrl(url);
	}

	/** Loads the address asked for by another app. */
	public void loadUrl(String url, String appId) {
		this.appId = appId;
		loadUrl(url);
	}

	/** Shows the address; views that show the same thing for every address do nothing. */
	protected void doLoadUrl(String url) {
	}

	public void reload() {
		if (mUrl != null) {
			doLoadUrl(mUrl);
		}
	}

	public void stopLoading() {
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public String getTitle() {
		return null;
	}

	public Bitmap getFavicon() {
		return null;
	}

	public ClientViewListener getClientViewListener() {
		return tabInfo == null ? null : tabInfo.getClientViewListener();
	}

	/** Whether this view is the page shown. */
	public boolean isActive() {
		return getActivity().getViewManager().getCurrentPage() == this;
	}

	/** Opens the address in the current tab. */
	public void openNewUrl(String url) {
		openNewUrl(url, false);
	}

	public void openNewUrl(String url, boolean newTab) {
		tabInfo.openUrl(url, newTab);
	}

	public void notifyLoadStart() {
		mLoadingProgress = 0;
		ClientViewListener listener = getClientViewListener();
		if (listener != null) {
			listener.onPageStarted(getUrl(), getFavicon(), !isActive());
		}
	}

	public void notifyUpdateProgress(int progress) {
		mLoadingProgress = progress;
		ClientViewListener listener = getClientViewListener();
		if (listener != null) {
			listener.onProgressChanged(progress, !isActive());
		}
	}

	public void notifyLoadFinish() {
		mLoadingProgress = 100;
		ClientViewListener listener = getClientViewListener();
		if (listener != null) {
			listener.onPageFinished(this, getUrl(), !isActive());
		}
	}

	@Override
	public void onActive() {
		super.onActive();
		updateToolbarStatus();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** The network went away (true) or came back. */
	public void setOffline(boolean offline) {
	}

	public void updateToolbarStatus() {
		updateTopPanelToolbarStatus();
		updateBottomToolbarStatus();
	}

	/** Views with their own address-panel buttons set them here. */
	protected void updateTopPanelToolbarStatus() {
	}

	/** Views with their own bottom-toolbar buttons set them here. */
	protected void updateBottomToolbarStatus() {
	}

	/** Whether the tab has a page before this one (views with their own history add theirs). */
	public boolean canGoBack() {
		return isActive() && getActivity().getViewManager().canGoBack();
	}

	public boolean canForward() {
		return isActive() && getActivity().getViewManager().canGoForward();
	}

	@Override
	public void goBack() {
		if (canGoBack()) {
			getActivity().getViewManager().goBack();
		}
	}

	public void goForward() {
		if (canForward()) {
			getActivity().getViewManager().goForward();
		}
	}

	public void zoomIn() {
	}

	public void zoomOut() {
	}

	public boolean supportZoom() {
		return false;
	}

	public int getMxScrollX() {
		return getScrollX();
	}

	public int getMxScrollY() {
		return getScrollY();
	}

	public void selectText() {
		selectTextMode = true;
	}

	public boolean isSelectTextMode() {
		return selectTextMode;
	}

	public void cancelSelectTextMode() {
		selectTextMode = false;
	}

	public boolean isInReadMode() {
		return false;
	}

	/** Whether the browser's swipe gestures may act on this touch; a view turns them off for one touch. */
	public boolean canPerformGesture() {
		return canPerformGesture;
	}

	public void setCanPerformGesture(boolean canPerformGesture) {
		this.canPerformGesture = canPerformGesture;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			canPerformGesture = true;
		}
		return super.dispatchTouchEvent(event);
	}

	/** The long-press menu of a view that fills one (an MxMenuListener) is the browser's popup menu. */
	@Override
	public boolean showContextMenu() {
		if (this instanceof MxMenuListener) {
			return MxPopupMenu.showContextMenu(this, (MxMenuListener) this, getContextMenuInfo());
		}
		return super.showContextMenu();
	}

	/** A picture of the view for the tab thumbnails: a Bitmap here. */
	public Object clientSnapshot(boolean fullPage) {
		int width = getWidth() > 0 ? getWidth() : 300;
		int height = getHeight() > 0 ? getHeight() : 400;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	public void saveState(Bundle state) {
		state.putString("url", mUrl);
	}

	@Override
	public boolean restore(Bundle state) {
		mUrl = state.getString("url");
		return true;
	}
}
