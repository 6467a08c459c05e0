package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.addons.MessageBarReceiver;
import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.baseui.AddressPanelCallback;
import com.mx.garralia.baseui.TabPanel;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.cloud.CloudManager;
import com.mx.garralia.cloud.tabsync.TabSyncManager;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.history.HistoryActivity;
import com.mx.garralia.history.HistoryDao;
import com.mx.garralia.immersive.ImmersiveModeManager;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.skin.skincenter.MxSkinCenterClientView;
import com.mx.garralia.statistics.SessionTracker;
import com.mx.core.AppBroadcaster;
import com.mx.core.LayoutDefaults;
import com.mx.core.MenuItem;
import com.mx.core.MenuItemClickListener;
import com.mx.core.MxActivity;
import com.mx.core.MxClientView;
import com.mx.core.MxMenuInflater;
import com.mx.core.MxPopupMenu;
import com.mx.core.MxToolBar;
import com.mx.core.Skinnable;
import com.mx.core.TaskExecutor;
import com.mx.core.ViewManager;
import com.mx.melberio.AccountManager;
import com.mx.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The browser window (the launcher activity): the tab strip, the address bar and the page of the
 * current tab, under a splash that start-up (StartupIdleHandler, run once the main queue first goes
 * idle) takes away. It opens addresses in tabs, keeps the strip and the address bar in step with
 * the tabs and their pages, and opens the addresses that intents bring.
 */
public class MxBrowserActivity extends MxActivity<BrowserPage> implements TabInfo, ClientViewListener,
		AddressPanelCallback, TabPanel.Callback, Skinnable, MenuItemClickListener {

	/** The window is made again from saved state: the tabs come back from it, with no splash. */
	public boolean restoringState;

	/** Intents that came before start-up ended; start-up passes them to onNewIntent. */
	public List<Intent> pendingIntents;

	private FrameLayout mainFrame;
	private OverlayLayer overlayLayer;
	private AddressPanel addressPanel;
	private TabPanel tabPanel;
	private ImageView loginIcon;
	private MxToolBar toolBar;
	private MxPopupMenu mainMenu;
	private MessageBarReceiver messageBarReceiver;
	private Handler notifyHandler;
	private PrefChangeListener prefChangeListener;
	/** The tabs open when the window last stopped are being read back (restoreCrowdInBackground). */
	private boolean restorePending;
	private volatile Bundle lastSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restoringState = savedInstanceState != null;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_frame);
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		if (restoringState) {
			mainFrame.removeView(mainFrame.findViewById(R.id.splash));
		}
		Looper.myQueue().addIdleHandler(new StartupIdleHandler(this, savedInstanceState));
	}

	/** The pages show in the window's page host once setupUI has made it. */
	@Override
	public ViewManager<BrowserPage> createViewManager() {
		return new ViewManager<BrowserPage>(this, null);
	}

	/** The window's frame: the bars, the page layer (layer_linear) and, until start-up ends, the splash. */
	public FrameLayout getMainFrame() {
		return mainFrame;
	}

	/**
	 * Puts the page host, the address bar and the tab strip (a tab for each open tab) in the
	 * window; on a fresh start, the tabs of the last run are then read back in the background.
	 */
	public void setupUI() {
		overlayLayer = new OverlayLayer(this);
		((ViewGroup) mainFrame.findViewById(R.id.layer_linear)).addView(overlayLayer.getView(), 0, LayoutDefaults.PARAMS);
		tabPanel = new TabPanel(this, this, this);
		((ViewGroup) mainFrame.findViewById(R.id.tab_bar)).addView(tabPanel.getView(), 0, new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		addressPanel = new AddressPanel(this, this, this);
		((ViewGroup) mainFrame.findViewById(R.id.address_bar)).addView(addressPanel, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		loginIcon = (ImageView) mainFrame.findViewById(R.id.login_icon);
		loginIcon.setOnClickListener(this);
		toolBar = (MxToolBar) mainFrame.findViewById(R.id.bottom_toolbar);
		toolBar.addItem(32784, R.drawable.tb_btn_backward, this, getString(R.string.tb_back));
		toolBar.addItem(32785, R.drawable.tb_btn_forward, this, getString(R.string.tb_forward));
		toolBar.addItem(32773, R.drawable.tb_btn_add_bookmark, this, getString(R.string.bookmark_add));
		toolBar.addItem(R.id.main_menu, R.drawable.tb_btn_main_menu, this, getString(R.string.addr_menu));
		AppBroadcaster.getInstance().register("com.mx.action.VERSION_UPDATE", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.OPEN_BG_IN_NEW", this);
		messageBarReceiver = new MessageBarReceiver(mainFrame);
		messageBarReceiver.register();
		SessionTracker.getInstance().startSession(this);
		SessionTracker.getInstance().sendUnsentSessions(this);
		ViewManager<BrowserPage> manager = getViewManager();
		for (int i = 0; i < manager.getCount(); i++) {
			tabPanel.addTab(titleOf((BrowserPage) manager.getTab(i).getPage()));
		}
		if (manager.getCount() > 0) {
			tabPanel.selectTab(manager.getCurrentIndex());
		}
		manager.setPageHost(overlayLayer);
		restorePending = !restoringState && sessionFile().exists();
		if (restorePending) {
			TaskExecutor.getInstance().execute(new ActivityRestoreTask(this));
		}
	}

	/** Saves the open tabs, for the next start to put back. */
	@Override
	protected void onStop() {
		super.onStop();
		if (mViewManager != null && mViewManager.getCount() > 0) {
			Bundle session = new Bundle();
			mViewManager.saveState(session);
			Parcel parcel = Parcel.obtain();
			parcel.writeBundle(session);
			try {
				FileOutputStream out = new FileOutputStream(sessionFile());
				out.write(parcel.marshall());
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			parcel.recycle();
		}
	}

	/** Reads the tabs saved when the window last stopped (ActivityRestoreTask runs it off the UI thread). */
	void restoreCrowdInBackground(Object result, Object param) {
		try {
			RandomAccessFile in = new RandomAccessFile(sessionFile(), "r");
			byte[] data = new byte[(int) in.length()];
			in.readFully(data);
			in.close();
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			lastSession = parcel.readBundle(getClassLoader());
			parcel.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		runOnUiThread(new ActivityTaskRunnable(this));
	}

	/**
	 * Puts the tabs read back behind the open ones, whose current tab stays current; with none
	 * open (a plain start), the saved current tab becomes current, or home opens when none came back.
	 */
	void handleManualTaskInUIThread() {
		Bundle session = lastSession;
		lastSession = null;
		restorePending = false;
		ViewManager<BrowserPage> manager = getViewManager();
		int count = manager.getCount();
		int current = manager.getCurrentIndex();
		if (session != null && manager.restoreState(session)) {
			if (count > 0) {
				manager.switchTab(current);
			}
			for (int i = count; i < manager.getCount(); i++) {
				tabPanel.addTab(titleOf((BrowserPage) manager.getTab(i).getPage()));
			}
			tabPanel.selectTab(manager.getCurrentIndex());
			TabSyncManager.syncTabGroups(manager, this);
		} else if (count == 0) {
			openHomeUrl("mx://home", true);
		}
	}

	private File sessionFile() {
		return new File(getFilesDir(), "tabs.session");
	}

	/**
	 * Opens the address an intent brings (a link from another app, a notification's page) in a
	 * new tab; without one, makes sure a tab is open, showing home (unless the last run's tabs
	 * are on their way back).
	 */
	public void parseBrowserIntent(Intent intent) {
		String action = intent == null ? null : intent.getAction();
		Uri data = intent == null ? null : intent.getData();
		if (data != null && (Intent.ACTION_VIEW.equals(action)
				|| "com.mx.garralia.action.promotions.notify".equals(action))) {
			openUrl(data.toString(), true);
		} else if ("com.mx.garralia.cloud.dsnd".equals(action) || "com.mx.garralia.cloud.usnd".equals(action)) {
			for (String url : CloudManager.takeMessageUrls(this, intent)) {
				openUrl(url, true);
			}
		} else if (getViewManager().getCount() == 0 && !restorePending) {
			openHomeUrl("mx://home", true);
		}
	}

	/** Until start-up has made the window, intents wait in pendingIntents. */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (tabPanel == null) {
			if (pendingIntents == null) {
				pendingIntents = new ArrayList<Intent>();
			}
			pendingIntents.add(intent);
		} else {
			parseBrowserIntent(intent);
		}
	}

	/** Opens text as typed: an address, or words that become a search with the current engine. */
	@Override
	public void openUrl(String text, boolean newTab) {
		openHomeUrl(toAddress(text), newTab);
	}

	/** Opens the address as it is, in a new tab or in the current one (where Back returns from it). */
	public void openHomeUrl(String url, boolean newTab) {
		MxBrowserClientView view = ClientViewRegistry.getInstance().createClientView(url);
		if (view == null) {
			return;
		}
		ViewManager<BrowserPage> manager = getViewManager();
		BrowserPage current = manager.getCurrentPage();
		view.loadUrl(url);
		if (newTab || current == null) {
			addTab(view, true);
		} else if (view != current) {
			manager.pushView(view);
		}
		showAddress(view);
	}

	/** A web address gets its http://, an address with a scheme stays, other text is searched for. */
	private static String toAddress(String text) {
		String s = text.trim();
		if (s.length() == 0 || Md5Utils.WEB_URL_PATTERN.matcher(s).matches()) {
			return AppEnvironment.normalizeUrl(s);
		}
		if (s.matches("[a-zA-Z][a-zA-Z0-9+.-]*:\\S*")) {
			return s;
		}
		return SearchEngineManager.getInstanceWithPrefix().buildSearchUrl(s);
	}

	/**
	 * The new-tab button opens home in a new tab; the login icon opens the account screen; the
	 * address bar's refresh and stop, the bottom toolbar's back, forward and menu, and the menu's
	 * screens and views.
	 */
	@Override
	public boolean handleDefaultCommand(int command, View source) {
		BrowserPage page = currentPage();
		if (command == R.id.addr_refresh && page instanceof MxBrowserClientView) {
			((MxBrowserClientView) page).reload();
			return true;
		}
		if (command == R.id.addr_stop && page instanceof MxBrowserClientView) {
			((MxBrowserClientView) page).stopLoading();
			addressPanel.setState(2);
			return true;
		}
		if (command == 32784) {
			onBackPressed();
			return true;
		}
		if (command == 32785 && page instanceof MxBrowserClientView) {
			((MxBrowserClientView) page).goForward();
			return true;
		}
		if (command == R.id.main_menu) {
			if (mainMenu == null) {
				mainMenu = new MxPopupMenu(toolBar, this, getResources().getDimensionPixelSize(R.dimen.addr_function_context_menu_width));
				new MxMenuInflater(this).inflate(R.xml.main_menu, mainMenu);
			}
			mainMenu.showAt(Gravity.BOTTOM | Gravity.RIGHT, 0, toolBar.getHeight());
			return true;
		}
		Class<?> screen = command == R.id.main_menu_bookmarks ? BookmarkActivity.class
				: command == R.id.main_menu_history ? HistoryActivity.class
				: command == R.id.main_menu_downloads ? DownloadActivity.class : null;
		if (screen != null) {
			startActivity(new Intent(this, screen));
			return true;
		}
		String view = command == R.id.main_menu_addons ? "mx://addons/installed"
				: command == R.id.main_menu_market ? "mx://addons/market"
				: command == R.id.main_menu_skin ? "mx://skin"
				: command == R.id.main_menu_cloud_tabs ? "mx://tab" : null;
		if (view != null) {
			openHomeUrl(view, false);
			return true;
		}
		if (command == R.id.tp_new_tab) {
			openHomeUrl("mx://home", true);
			return true;
		}
		if (command == R.id.login_icon) {
			startActivity(new Intent(this, AccountActivity.class));
			return true;
		}
		if (command == 32836) { // an add-on of the market that is installed already
			openHomeUrl("mx://addons/installed", false);
			return true;
		}
		return false;
	}

	/** Back goes back in the page, then closes the tab; from the last tab's first page it leaves. */
	@Override
	public void onBackPressed() {
		BrowserPage page = currentPage();
		if (page instanceof MxBrowserClientView && ((MxBrowserClientView) page).canGoBack()) {
			((MxBrowserClientView) page).goBack();
		} else if (tabPanel != null && getViewManager().getCount() > 1) {
			tabPanel.removeTab(getViewManager().getCurrentIndex());
		} else {
			finish();
		}
	}

	/** An item of the main menu runs as a command. */
	@Override
	public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		handleCommand(item.getItemId(), toolBar);
	}

	/** The current page gets a key first (volume-key paging). */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		BrowserPage page = currentPage();
		return page instanceof MxBrowserClientView && ((MxBrowserClientView) page).onKeyDown(keyCode, event)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCurrentTabClick(int index) {
		// The tab is shown already.
	}

	@Override
	public void onCurrentTabChanged(int index) {
		getViewManager().switchTab(index);
	}

	/** The last tab is not closed. */
	@Override
	public boolean onRemoveTab(int index) {
		if (getViewManager().getCount() <= 1) {
			return false;
		}
		TabSyncManager.deleteSyncedTab(getViewManager().getTab(index), this);
		getViewManager().closeTab(index);
		markOpenTabsInHistory();
		return true;
	}

	@Override
	public void onClientViewActivated(MxClientView view) {
		super.onClientViewActivated(view);
		if (view instanceof BrowserPage) {
			showAddress((BrowserPage) view);
		}
	}

	/**
	 * Shows the page's address, loading state, icon and read-mode button in the address bar, and
	 * its title on its tab.
	 */
	private void showAddress(BrowserPage page) {
		if (addressPanel == null || page != currentPage()) {
			return;
		}
		String url = page.getUrl();
		// Home shows an empty bar, ready for typing.
		addressPanel.setUrl("mx://home".equals(url) || "mx://blank".equals(url) ? null : url);
		addressPanel.setProgress(page instanceof MxBrowserClientView ? ((MxBrowserClientView) page).mLoadingProgress : 0);
		addressPanel.setReadModeVisible(page instanceof MxBrowserClientView && ((MxBrowserClientView) page).isInReadMode());
		updateUrlIconBounds();
		tabPanel.setTabTitle(getViewManager().getCurrentIndex(), titleOf(page));
	}

	private String titleOf(BrowserPage page) {
		String title = page.getTitle();
		if (TextUtils.isEmpty(title)) {
			title = page.getUrl();
		}
		return TextUtils.isEmpty(title) ? getString(R.string.new_tab) : title;
	}

	private BrowserPage currentPage() {
		return mViewManager == null ? null : mViewManager.getCurrentPage();
	}

	/** Shows the current page's icon at the start of the address, at the bar's icon size. */
	public void updateUrlIconBounds() {
		BrowserPage page = currentPage();
		showFavicon(page instanceof MxBrowserClientView ? ((MxBrowserClientView) page).getFavicon() : null);
	}

	private void showFavicon(Bitmap icon) {
		if (icon != null) {
			int size = getResources().getDimensionPixelSize(R.dimen.url_icon_size);
			icon = Bitmap.createScaledBitmap(icon, size, size, true);
		}
		addressPanel.setFavicon(icon);
	}

	@Override
	public ClientViewListener getClientViewListener() {
		return this;
	}

	/** mx:// addresses open in their own views (in the same tab); the web view loads the others. */
	@Override
	public boolean onOverrideUrl(String url) {
		if (url.startsWith("mx://")) {
			openHomeUrl(url, false);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOverrideUrlForView(MxBrowserClientView view, String url) {
		return onOverrideUrl(url);
	}

	/** The page moved within its own history: its address and the toolbar's forward item may have changed. */
	@Override
	public void onVisitedHistoryUpdated(MxBrowserClientView view) {
		showAddress(view);
		if (view == currentPage()) {
			view.updateToolbarStatus();
		}
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon, boolean background) {
		if (!background && addressPanel != null) {
			addressPanel.setUrl(url);
			addressPanel.setState(1);
			showFavicon(favicon);
		}
	}

	/** The tab showing the page gets its title, the shown one also the finished address bar. */
	@Override
	public void onPageFinished(MxBrowserClientView view, String url, boolean background) {
		ViewManager<BrowserPage> manager = getViewManager();
		for (int i = 0; i < manager.getCount(); i++) {
			if (manager.getTab(i).getPage() == view) {
				tabPanel.setTabTitle(i, titleOf(view));
				TabSyncManager.syncIfEnabled(manager.getTab(i), this);
			}
		}
		if (!background) {
			addressPanel.setState(2);
			updateUrlIconBounds();
		}
		if (url != null && url.startsWith("http") && !PreferenceManager2.getInstance().incognito) {
			HistoryDao.recordVisit(url, view.getTitle());
			markOpenTabsInHistory();
		}
	}

	/** The history marks the addresses the open tabs show (their own group in the history list). */
	private void markOpenTabsInHistory() {
		ArrayList<String> urls = new ArrayList<String>();
		ViewManager<BrowserPage> manager = getViewManager();
		for (int i = 0; i < manager.getCount(); i++) {
			urls.add(((BrowserPage) manager.getTab(i).getPage()).getUrl());
		}
		HistoryDao.updateStatusForUrls(urls);
	}

	/** A scanned code opens its address; the skin center gets its picture; a log-in returns to its page. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BrowserPage page = currentPage();
		if (page instanceof MxSkinCenterClientView) {
			((MxSkinCenterClientView) page).onActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK && data != null && requestCode == R.id.addr_qr_scan) {
			openUrl(data.getStringExtra(MxQRcodeCaptureActivity.EXTRA_RESULT), false);
		} else if (resultCode == RESULT_OK && data != null && requestCode == 19 && data.getStringExtra("callback") != null) {
			openHomeUrl(data.getStringExtra("callback"), false);
		}
	}

	@Override
	public void onProgressChanged(int progress, boolean background) {
		if (!background && addressPanel != null) {
			addressPanel.setProgress(progress);
		}
	}

	@Override
	public void onUrlTextChanged(Editable text) {
		// The address bar's own suggestions follow the text.
	}

	/** Leaving the address bar without opening anything shows the page's address again. */
	@Override
	public void onFocusChanged(boolean hasFocus) {
		BrowserPage page = currentPage();
		if (!hasFocus && page != null) {
			showAddress(page);
		}
	}

	/** Start-up's follow-ups, a second after it ends (messages 1004 and 1005). */
	public Handler getNotifyHandler() {
		if (notifyHandler == null) {
			notifyHandler = new NotifyHandler();
		}
		return notifyHandler;
	}

	/** The first-use tip under the address bar (type words to search); GuideTipManager shows it once. */
	public void handleTutorial() {
		GuideTipManager.getInstance().init(this);
		GuideTipManager.getInstance().showTip(4);
	}

	/**
	 * The login icon shows whether a user is signed in; signed out, it pulses once the server
	 * config has come, to invite signing in.
	 */
	public void setLoginIconAnimation() {
		if (loginIcon == null) {
			return;
		}
		boolean anonymous = AccountManager.isCurrentAnonymous();
		loginIcon.setImageLevel(anonymous ? 0 : 1);
		if (anonymous && PreferenceManager2.getInstance().getBoolean("pref_server_config_has_loaded", false)) {
			Animation pulse = new AlphaAnimation(1f, 0.3f);
			pulse.setDuration(600);
			pulse.setRepeatMode(Animation.REVERSE);
			pulse.setRepeatCount(5);
			loginIcon.startAnimation(pulse);
		} else {
			loginIcon.clearAnimation();
		}
	}

	/** The login icon follows sign-in and sign-out (the account-change broadcast) and the server config's arrival. */
	public void registerLogoutBroadcast() {
		AppBroadcaster.getInstance().register(AccountManager.getInstance().getAccountChangeAction(), this);
		prefChangeListener = new PrefChangeListener(this);
		PreferenceManager2.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener);
	}

	/** A new version to prompt for (UpdatePromptHandler), or the account changed. */
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if ("com.mx.action.VERSION_UPDATE".equals(intent.getAction())) {
			if (intent.getBooleanExtra("has_new_version", false)) {
				UpdatePromptHandler.showPrompt(this, intent);
			}
		} else if ("com.mx.garralia.OPEN_BG_IN_NEW".equals(intent.getAction())) {
			openInBackground(intent.getStringExtra("url"));
		} else {
			setLoginIconAnimation();
		}
	}

	/** Opens the address in a new tab behind the current one. */
	private void openInBackground(String url) {
		MxBrowserClientView view = ClientViewRegistry.getInstance().createClientView(url);
		if (view != null) {
			view.loadUrl(url);
			addTab(view, false);
		}
	}

	/** Adds the view as a new tab, in front or behind the current one, and counts it for the session. */
	private void addTab(MxBrowserClientView view, boolean foreground) {
		getViewManager().addTab(view, foreground);
		tabPanel.addTab(titleOf(view));
		if (foreground) {
			tabPanel.selectTab(tabPanel.getTabCount() - 1);
		}
		SessionTracker.getInstance().countTab();
	}

	/** KitKat immersive mode (setting enable_kitkat_immersive_mode) hides the system bars. */
	public void applyFullscreenMode() {
		ImmersiveModeManager immersive = ImmersiveModeManager.getInstance();
		immersive.setEnabled(PreferenceManager2.getInstance().getBoolean("enable_kitkat_immersive_mode", false));
		immersive.enterImmersiveMode(getWindow(), hasWindowFocus());
		immersive.restoreSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ImmersiveModeManager.getInstance().enterImmersiveMode(getWindow(), hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BrowserPage page = currentPage();
		if (page instanceof MxBrowserClientView) {
			((MxBrowserClientView) page).onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BrowserPage page = currentPage();
		if (page instanceof MxBrowserClientView) {
			((MxBrowserClientView) page).onPause();
		}
	}

	@Override
	protected void onDestroy() {
		AppBroadcaster.getInstance().unregister(this);
		if (messageBarReceiver != null) {
			messageBarReceiver.unregister();
		}
		if (isFinishing()) {
			SessionTracker.getInstance().stopSession(this, "close");
		}
		if (prefChangeListener != null) {
			PreferenceManager2.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(prefChangeListener);
		}
		super.onDestroy();
	}

	/** Applies the settings the window itself shows when they change: immersive mode and night mode. */
	final class PreferenceObserver implements Observer {

		@Override
		public void update(Observable observable, Object key) {
			if ("enable_kitkat_immersive_mode".equals(key)) {
				applyFullscreenMode();
			} else if ("nightmode".equals(key)) {
				// The window's parts and pages take their night colours as on a skin change.
				AppBroadcaster.getInstance().sendBroadcast(new Intent("com.mx.action.skin.changed"));
			}
		}
	}

	/** 1004 asks for a rating of the app when it is time; 1005 tells the open pages whether the network is there. */
	private final class NotifyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1004) {
				VoteDialogActivity.showVoteDialog(MxBrowserActivity.this);
			} else if (msg.what == 1005) {
				boolean offline = !AppEnvironment.getInstance().isNetworkAvailable();
				ViewManager<BrowserPage> manager = getViewManager();
				for (int i = 0; i < manager.getCount(); i++) {
					if (manager.getTab(i).getPage() instanceof MxBrowserClientView) {
						((MxBrowserClientView) manager.getTab(i).getPage()).setOffline(offline);
					}
				}
			}
		}
	}
}
