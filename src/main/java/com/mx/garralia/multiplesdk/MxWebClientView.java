/*
 * Hosts one browser tab's web page in a WebView taken lazily from a WebViewManager pool that every
 * instance shares; the WebView is keyed by group id, attached under this container on activation,
 * detached on deactivation and handed back to the pool on destroy. Page loads go through
 * doLoadUrl, which maps the cloud-tab alias, may consult a URL-check add-on, applies per-site user
 * agents and a scheme prefix and gate rewrite, then calls loadUrl. Long clicks and context menus
 * use the WebView's hit test to choose menus and act on links and images. Cached images are copied
 * to one fixed file for viewing, sharing and sending. Downloads, HTTP auth and SSL dialogs,
 * snapshots, state save and restore, and a draggable side page-scroll toolbar are also handled
 * here; open dialogs are rebuilt on configuration change from fields that keep their inputs.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CacheManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxWebView;
import com.mx.garralia.SearchEngineManager;
import com.mx.garralia.SpecialUaManager;
import com.mx.garralia.GuideTipManager;
import com.mx.garralia.TabInfo;
import com.mx.garralia.UrlGateRedirect;
import com.mx.garralia.WebViewManager;
import com.mx.garralia.baseui.FindInPageController;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.cloud.CloudFileTransfer;
import com.mx.garralia.cloud.MxCloudSendActivity;
import com.mx.garralia.cloud.tabsync.TabSyncManager;
import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonInstallerFactory;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.addons.MainExAddon;
import com.mx.garralia.R;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.util.DeviceInfo;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.download.FileDownloader;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.readmode.JsObjReadDetect;
import com.mx.garralia.readmode.ReadModeActivity;
import com.mx.garralia.readmode.ReadModeListener;
import com.mx.garralia.statistics.StatisticsReporter;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.core.AppBroadcaster;
import com.mx.core.MenuItem;
import com.mx.core.MxActivity;
import com.mx.core.MxPopupMenu;
import com.mx.core.MxMenuInflater;
import com.mx.core.MxMenuListener;
import com.mx.core.MxToolBar;
import com.mx.core.ResourceManager;
import com.mx.core.Skinnable;
import com.mx.core.Tab;
import com.mx.core.TabPage;
import com.mx.core.TaskExecutor;
import com.mx.jsobject.JsInterface;
import com.mx.melberio.AccountManager;
import com.mx.util.DebugLog;
import com.mx.util.FileUtils;
import com.mx.util.Reflect;
import com.mx.util.ReflectException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Web page tab content that hosts a pooled MxWebView, acts as its long-click and download
 * listener, reacts to app broadcasts, and drives the side page-scroll toolbar. The WebView is
 * fetched lazily through checkWebView() and handed back to the shared pool in destroy().
 */
public class MxWebClientView extends MxBrowserClientView implements
        View.OnLongClickListener, DownloadListener,
        ReadModeListener ,MxMenuListener ,Skinnable{

    public static final String LOGTAG = "MxWebClientView";

    /**
     * Message code sent to mHandler by openCurrentFocusImageLink, with the menu item id in arg1
     * and a map holding the WebView under "webview" in obj.
     */
    static final int FOCUS_NODE_HREF = 102;

    private static final int CHANGE_SIDETOOLBAR = 103;

    /**
     * Posted by onReadingMode, but only while this view is active.
     */
    static final int CHANGE_TOOLBAR_READ_MODE = 104;

    /**
     * Sent three seconds after openCurrentFocusImageLink swaps in a FocusNodeWebViewClient on
     * KitKat and later.
     */
    static final int RESET_WEBVIEW_CLIENT = 105;

    /**
     * Bundle key under which saveState stores the saved picture file's path; restore reads the
     * path and deletes the file.
     */
    private static final String STORE_KEY_CUR_PC = "current_pic";

    /**
     * Null until checkWebView takes one from the pool, and set back to null by destroy after it is
     * recycled.
     */
    protected MxWebView mWv = null;

    /**
     * Returned by getNextPageUrl; it is a separate field from mReadModeNextPageUrl, which
     * onReadingMode sets.
     */
    protected String nextPageUrl = null;


    /**
     * Prepended by checkUrlPrefix to any URL that carries none of the recognised schemes.
     */
    private static final String HTTP_PREFIX = "http://";

    /**
     * Static, so one pool serves every instance; the first constructor call creates it with that
     * call's activity.
     */
    private static WebViewManager mWebViewManager = null;

    /**
     * Single fixed file that exportImageElement overwrites on each call. View, share, send and
     * add-on paths then read it, so after two exports in a row only the second image is on disk.
     */
    static final String WEBVIEW_CACHE_PIC = "/sdcard/MxBrowser/Temp/cachepic.jpg";

    /**
     * Built once in the constructor and attached by setupWebViewListener to every WebView this
     * view takes from the pool.
     */
    WebViewClient mWebViewClient = null;

    WebChromeClient mChromeClient = null;

    boolean mHashLoad = false;

    /**
     * Handler, view and error of the SSL error dialog, stored together so onConfigurationChanged
     * can dismiss the dialog and rebuild it with the same inputs.
     */
    SslErrorHandler mSSLCertificateOnErrorHandler;

    WebView mSSLCertificateOnErrorView;

    SslError mSSLCertificateOnErrorError;

    MxAlertDialog mSSLCertificateOnErrorDialog;

    /**
     * Last page info dialog shown; onConfigurationChanged rebuilds it whenever this is non-null.
     */
    MxAlertDialog mPageInfoDialog;

    /**
     * Last certificate dialog shown; onConfigurationChanged rebuilds it whenever this is non-null.
     */
    MxAlertDialog mSSLCertificateDialog;

    /**
     * Handler, title and dialog of the HTTP auth prompt. onConfigurationChanged reuses them to
     * show the prompt again, carrying over the typed user name and password.
     */
    HttpAuthHandler mHttpAuthHandler;

    CharSequence mHttpAuthDialogTitle;

    MxAlertDialog mHttpAuthDialog;

    /**
     * Inflated side toolbar, or null while the preference is off. checkSideToolbar drops it and
     * builds a new one each time, so the new one picks up the saved position.
     */
    View mSideToolbar = null;

    /**
     * Set while the toolbar's move button is pressed. While it is true, dispatchTouchEvent drags
     * the toolbar on each move; ACTION_UP clears it.
     */
    private boolean moveMode = false;

    /**
     * Move button inside the side toolbar. It is looked up through the activity after
     * setupSideToolbar has added the toolbar.
     */
    private ImageButton pageMove;

    /**
     * Left margin of the side toolbar from the last drag, written to preferences on ACTION_UP.
     */
    private int saveX;

    /**
     * Top margin of the side toolbar from the last drag, written to preferences on ACTION_UP.
     */
    int saveY;
    
    /**
     * Menu last built by onCreateMxContextMenu. It is cleared on an item click and dismissed on a
     * configuration change if it is still showing.
     */
    private MxPopupMenu mContextMenu;

    /**
     * Set by onReadingMode. goBack and goForward clear it unless the read mode preference is on.
     */
    boolean mInReadMode = false;

    /**
     * Read-detect JS object, fetched again each time a WebView is set up.
     */
    JsObjReadDetect mReadModeDetectObj;

    /**
     * Body and next-page URL from the last onReadingMode call, handed to ReadModeActivity by
     * goToReadMode; both stay null until a result arrives.
     */
    private String mReadModeHtmlBody;

    private String mReadModeNextPageUrl;

    /**
     * Defaults to true. When the page after the current one has this false,
     * updateBottomToolbarStatus shows the pre-reader forward icon.
     */
    private boolean mHasViewed = true;

    /**
     * First add-on of type safe_url_check. The lookup runs at construction and again on each
     * add-on install broadcast while the field is still null; doLoadUrl consults it only while it
     * is enabled.
     */
    private MainExAddon mSafeUrlApp;

    /**
     * Flag passed to the last showPageInfo, so onConfigurationChanged rebuilds that dialog with
     * the same certificate-button choice.
     */
    private boolean mPageInfoFromShowSSLCertificateOnError;

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    /**
     * Creates the shared pool on the first construction, records a usage statistic and registers
     * listeners. No WebView is taken here; the first checkWebView does that.
     */
    public MxWebClientView(MxActivity act, TabInfo info) {
        super(act, info, 26);
        if (mWebViewManager == null) {
            mWebViewManager = new WebViewManager(act);
        }
        StatisticsReporter.getInstance().record("client_view_web_page");
        mHashLoad = false;
        initClientViewListener();
    }

    /**
     * Copies the offline state into the WebView's network-available flag. A view with no WebView
     * yet only updates the base class.
     */
    @Override
    public void setOffline(boolean value) {
        super.setOffline(value);
        if (mWv != null) {
            mWv.setNetworkAvailable(!value);
        }
    }

    /**
     * Registers for skin, page up/down position and add-on install broadcasts. All of them land in
     * onReceiveAction and are dropped together by destroy(). The WebView and chrome clients are
     * created here so that they are already set before the first checkWebView().
     */
    private void initClientViewListener() {
        AppBroadcaster.getInstance().registerReceiver(
                "com.mx.action.skin.changed", this);
        AppBroadcaster.getInstance().registerReceiver("com.mx.garralia.PAGE_UPDOWN_GOTOP", this);
        AppBroadcaster.getInstance().registerReceiver("com.mx.garralia.PAGE_UPDOWN_NOTBOTTON",
                this);
        AppBroadcaster.getInstance().registerReceiver("com.mx.garralia.PAGE_UPDOWN_GOBOTTON",
                this);
        AppBroadcaster.getInstance().registerReceiver("com.mx.garralia.PAGE_UPDOWN_NOTTOP", this);
        AppBroadcaster.getInstance().registerReceiver("com.mx.garralia.addon.PACKAGE_ADDED", this);

        createWebViewClientImpl();
        createWebChromeClientImpl();
        checkSafeUrlExtension();
    }

    /**
     * Overridable factory for the page client. An override must still set mWebViewClient, because
     * setupWebViewListener attaches that field.
     */
    protected void createWebViewClientImpl() {
        mWebViewClient = new WebViewClientImpl(this);
    }

    /**
     * Overridable factory for the chrome client. An override must set mChromeClient, which
     * setupWebViewListener attaches.
     */
    protected void createWebChromeClientImpl() {
        mChromeClient = new WebChromeClientImpl(this);
    }

    /**
     * Public accessor that takes a WebView from the pool on first use before returning it.
     */
    public WebView getWebView() {
        checkWebView();
        return mWv;
    }

    /**
     * Attaches this view's clients and its focus, long-click and download listeners to a WebView
     * fresh from the pool, so a recycled WebView reports to its current owner. In night mode both
     * the WebView and this container get the night background.
     */
    private void setupWebViewListener(WebView wv) {
        String string = "clientview:" + this.toString() + "webview:"
                + wv.toString();
        DebugLog.logDebug();
        wv.setWebViewClient(mWebViewClient);
        wv.setWebChromeClient(mChromeClient);
        wv.setOnFocusChangeListener(new WebViewFocusChangeListener(this));
        if (PreferenceManager2.getInstance().nightMode) {
            wv.setBackgroundColor(this.getResources().getColor(R.color.night_mode_bg));
            this.setBackgroundColor(this.getResources().getColor(R.color.night_mode_bg));
        }
        wv.setOnLongClickListener(this);
        wv.setDownloadListener(this);

        // Looked up by the name readdetect on every setup; the cast expects the registered object
        // to be a JsObjReadDetect.
        mReadModeDetectObj = (JsObjReadDetect) JsInterface.getInstance().getJsObject("readdetect");
    }

    /**
     * Order matters. Broadcasts are unregistered and the children detached first, then the WebView
     * is paused and returned to the pool under this view's group id. mWv is nulled last, so later
     * null-guarded calls do nothing.
     */
    @Override
    public void destroy() {
        super.destroy();
        AppBroadcaster.getInstance().unregisterReceiver(this);
        removeAllViews();
        // onPause is called by name through reflection rather than directly.
        Reflect.invokeNoArgMethod(WebView.class, mWv, "onPause");
        mWebViewManager.recycleWebView(this.getGroupId(), mWv);
        mWv = null;
    }

    /**
     * Falls back to the bundled default icon when there is no WebView or it has no favicon yet.
     */
    @Override
    public Bitmap getFavicon() {
        if (mWv != null) {
            Bitmap bm = mWv.getFavicon();
            if (bm != null)
                return bm;
        }
        Resources res = this.getResources();
        return ((BitmapDrawable) res.getDrawable(R.drawable.default_icon))
                .getBitmap();
    }

    /**
     * A missing or empty WebView title becomes the localised untitled string, so callers get that
     * string instead of null or "".
     */
    @Override
    public String getTitle() {
        String title = null;
        if (mWv != null)
            title = mWv.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = this.getContext().getResources()
                    .getString(R.string.untitled);
        }
        return title;
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    /**
     * Lazily takes a WebView for this group from the shared pool. Timers are resumed because
     * destroy pauses a WebView before recycling it, and listeners are attached before any other
     * use.
     */
    private void checkWebView() {
        if (mWv == null) {
            String string = "============== create new webview in group"
                    + getGroupId() + "==========";
            DebugLog.logDebug();
            mWv = (MxWebView) mWebViewManager.getWebView(this.getGroupId());
            mWv.resumeTimers();
            setupWebViewListener(mWv);
        }
    }

    /**
     * Read by updateBottomToolbarStatus on the page that follows the current one in its tab.
     */
    public boolean hasViewed() {
        return mHasViewed;
    }

    public void setHasViewed(boolean hasViewed) {
        mHasViewed = hasViewed;
    }

    /**
     * Ensures a WebView, then moves it under this container. If it still sits in another parent,
     * as a pooled view last shown elsewhere can, it is removed there and that parent is emptied.
     * The side toolbar is rebuilt at the end because removeAllViews dropped it.
     */
    @Override
    public void onActive() {
        DebugLog.logEnter();
        checkWebView();
        removeAllViews();
        ViewParent parent = mWv.getParent();
        if (parent != this) {
            if (parent != null) {
                DebugLog.logDebug();
                ViewGroup container = (ViewGroup) parent;
                container.removeView(mWv);
                container.removeAllViews();
            }
            addView(mWv);
        }
        checkSideToolbar();
        super.onActive();
    }

    /**
     * Keeps the toolbar in line with the preference: when enabled, any old toolbar is removed and
     * a new one built; when disabled, it is only removed.
     */
    private void checkSideToolbar() {
        if (PreferenceManager2.getInstance().sideToolbarEnabled) {
            if (mSideToolbar != null) {
                removeView(mSideToolbar);
                mSideToolbar = null;
            }
            setupSideToolbar();
        } else if (mSideToolbar != null) {
            removeView(mSideToolbar);
            mSideToolbar = null;
        }
    }

    /**
     * Detaches every child so the WebView is free to be attached elsewhere; exceptions from
     * removeAllViews are only printed.
     */
    @Override
    public void onDeActive() {
        try {
            removeAllViews();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.logEnter();
        if (mWv != null)
            removeView(mWv);
    }

    /**
     * Pauses the WebView through reflection and also pauses its timers. Android's pauseTimers acts
     * on all WebViews in the process, not only this one.
     */
    @Override
    public void onPause() {
        super.onPause();
        Reflect.invokeNoArgMethod(WebView.class, mWv, "onPause");
        if (mWv != null) {
            mWv.pauseTimers();
        }
    }

    /**
     * Mirror of onPause. It also rebuilds the side toolbar, so a preference change made while
     * paused takes effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        Reflect.invokeNoArgMethod(WebView.class, mWv, "onResume");
        if (mWv != null) {
            mWv.resumeTimers();
        }
        checkSideToolbar();
    }

    @Override
    public void afterActive() {
        super.afterActive();
    }

    /**
     * True when either the base class navigation or the WebView's own history can go back.
     */
    @Override
    public boolean canGoBack() {
        return super.canGoBack() || mWv != null && mWv.canGoBack();
    }

    @Override
    public boolean canForward() {
        return super.canForward() || mWv != null && mWv.canGoForward();
    }

    /**
     * The WebView's history goes first. The base class navigation runs only when the WebView
     * cannot go back and this view is active. Afterwards read mode is cleared unless the read mode
     * preference keeps it.
     */
    @Override
    public void goBack() {
        if (mWv != null && mWv.canGoBack()) {
            String s = "mWv goback() url=" + mWv.getUrl();
            DebugLog.logDebug();
            mWv.goBack();
        } else if (isActive()) {
            super.goBack();
        }
        invalidate();
        if (!PreferenceManager2.getInstance().isReadModeEnabled()) {
            mInReadMode = false;
        }
    }

    /**
     * Same order as goBack: WebView history first, base class only when active, and read mode
     * reset unless its preference is on.
     */
    @Override
    public void goForward() {
        if (mWv != null && mWv.canGoForward())
            mWv.goForward();
        else if (isActive()) {
            super.goForward();
        }
        invalidate();
        if (!PreferenceManager2.getInstance().isReadModeEnabled()) {
            mInReadMode = false;
        }
    }

    @Override
    public void zoomIn() {
        mWv.zoomIn();
        invalidate();
    }

    @Override
    public void zoomOut() {
        mWv.zoomOut();
        invalidate();
    }

    /**
     * Reports false when there is no WebView.
     */
    @Override
    public boolean supportZoom() {
        return mWv != null ? mWv.getSettings().supportZoom() : false;
    }

    /**
     * Checks the tab page one past the current index. If that page is a web view that has not been
     * viewed, the forward item gets the pre-reader icon; otherwise it gets the normal forward
     * icon.
     */
    @Override
    protected void updateBottomToolbarStatus() {
        super.updateBottomToolbarStatus();
        MxToolBar toolBar = (MxToolBar) getActivity().findViewById(
                R.id.bottom_toolbar);
        if (toolBar != null) {
            Tab tab = getActivity().getViewManager().getCurrentTab();
            if (tab != null) {
                TabPage tabPage = tab.getPage(tab.getCurrentIndex() + 1);
                if (tabPage instanceof MxWebClientView) {
                    MxWebClientView webClientView = (MxWebClientView) tabPage;
                    if (webClientView != null) {
                        if (!webClientView.hasViewed()) {
                            toolBar.setItemIcon(1, 32785,
                                    R.drawable.tb_btn_prereader_forward,
                                    getActivity());
                        } else {
                            toolBar.setItemIcon(1, 32785,
                                    R.drawable.tb_btn_forward,
                                    getActivity());
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the desktop-shortcut app id gets an extra Referer header, whose value is the URL being
     * loaded. Any other id returns null, and doLoadUrl then calls the plain loadUrl.
     */
    private Map<String, String> tryBuildHttpHeaders(String url, String appId) {

        String debugStr = "tryBuildHttpHeaders url=" + url + ";appId=" + appId;
        DebugLog.logDebug();
        if ("com.mx.garralia.desktop_shortcut".equals(appId))
        {
            Map<String, String> additionalHttpHeaders = new 
            HashMap<String, String>();
            additionalHttpHeaders.put("Referer", url);
            return additionalHttpHeaders;
        }
        else
            return null;
    }

    /**
     * Flow: ensure a WebView, fix the user agent for cloud-tab pages, map the alias, record mUrl,
     * then either load the add-on's fail page for a rejected URL or apply the per-site agent,
     * scheme prefix and gate rewrite before loading.
     */
    @Override
    protected void doLoadUrl(String url) {
        GuideTipManager.getInstance().showTip(131072);
        checkWebView();
        String initUrl;
        // Pages under the cloud-tab sync host get a fixed user agent setting before any per-site
        // agent is applied.
        if(url.startsWith("https://mytabs.example/")) {
            mWv.getSettings().setUserAgent(0);
        }

        if (url.equalsIgnoreCase("mx://cloudtab")) {
            initUrl = TabSyncManager.getInstance().getSyncUrl();
        } else {
            initUrl = url;
        }

        // The header map is built from the mapped URL, so a Referer sent for a cloud-tab load
        // names the sync URL, not the alias.
        Map<String, String> additionalHttpHeader = tryBuildHttpHeaders(initUrl,
                getAppId());
        boolean useAdditionalHttpHeader = (additionalHttpHeader != null);

        // mUrl keeps the URL before prefixing and gate rewriting; reload falls back to it when the
        // WebView has no URL.
        mUrl = initUrl;
        
        // A URL rejected by the enabled add-on loads the add-on's fail page, or about:blank when
        // the add-on gives none. The Referer header is sent only with the fail page, never with
        // about:blank.
        if(mSafeUrlApp != null && mSafeUrlApp.getAddonInfo().isEnabled()) {
            if(!mSafeUrlApp.isSafeUrl(initUrl)) {
            	String failUrl = mSafeUrlApp.getSafeFailUrl();
            	if(failUrl != null) {
            		if (useAdditionalHttpHeader) {
            			mWv.loadUrl(failUrl, additionalHttpHeader);
            		} else {
            			mWv.loadUrl(failUrl);
            		}
            	} else {
            		mWv.loadUrl("about:blank");
            	}
            } else {
                SpecialUaManager.getInstance().applyUserAgent(mWv, initUrl);
                // Sync URLs skip the prefix and gate rewrite and are loaded unchanged.
                if (!initUrl.startsWith(TabSyncManager.getInstance().getSyncUrl())) {
                    initUrl = getLoadUrl(initUrl);
                    initUrl = UrlGateRedirect.getInstance().rewriteUrl(initUrl);
                    String s = "doLoadUrl---------loadUrl: " + initUrl + " /n url: " + mUrl;
                    DebugLog.logDebug();
                }
                if (useAdditionalHttpHeader) {
                    mWv.loadUrl(initUrl, additionalHttpHeader);
                } else {
                    mWv.loadUrl(initUrl);
                }
            }
        } else {
            // Same steps as the accepted-URL branch above, used when no URL-check add-on is
            // installed or it is disabled.
            SpecialUaManager.getInstance().applyUserAgent(mWv, initUrl);
            if (!initUrl.startsWith(TabSyncManager.getInstance().getSyncUrl())) {
                initUrl = getLoadUrl(initUrl);
                initUrl = UrlGateRedirect.getInstance().rewriteUrl(initUrl);
                String s = "doLoadUrl---------loadUrl: " + initUrl + " /n url: " + mUrl;
                DebugLog.logDebug();
            }
            if (useAdditionalHttpHeader) {
                mWv.loadUrl(initUrl, additionalHttpHeader);
            } else {
                mWv.loadUrl(initUrl);
            }
        }

    }

    /**
     * Shows a guide tip only when hints are turned off, then normalises the scheme.
     */
    private String getLoadUrl(String url) {
        String s = "load url: " + url;
        DebugLog.logDebug();
        if (!PreferenceManager2.getInstance().hintEnabled) {
            GuideTipManager.getInstance().showTip(-2147483136);
        }
        return checkUrlPrefix(url);
    }

    private String checkUrlPrefix(String url) {
        if (!url.startsWith("mx://") && !url.startsWith("https://")
                && !url.startsWith("javascript:") && !url.startsWith("file://")
                && !url.startsWith("content://")
                && !url.startsWith(HTTP_PREFIX)) {
            return HTTP_PREFIX + url;
        }
        return url;
    }

    final String revertSourceUrl(String url) {
        if (url.startsWith("https://mytabs.example/"))
            return "mx://cloudtab";
        else
            return url;
    }

    /**
     * Uses the WebView's current URL, else its original URL. When both are empty nothing was
     * loaded into this WebView, so mUrl is loaded afresh. Either way the per-site user agent is
     * applied first, so the reload keeps it.
     */
    @Override
    public void reload() {
        if (mWv != null) {
            DebugLog.logDebug();
            String s = mWv.getUrl();
            if (TextUtils.isEmpty(s)) {
                s = mWv.getOriginalUrl();
            }
            if (TextUtils.isEmpty(s)) {
                DebugLog.logDebug();
                SpecialUaManager.getInstance().applyUserAgent(mWv, mUrl);
                mWv.loadUrl(mUrl);
            } else {
                SpecialUaManager.getInstance().applyUserAgent(mWv, s);
                mWv.reload();
            }
        } else {
            DebugLog.logWarning();
        }
    }

    @Override
    public void stopLoading() {
        mWv.stopLoading();
    }

    /**
     * Captures the hit test when the menu is requested, so item handlers act on the element
     * touched then rather than running a new hit test. Returns null when there is no WebView.
     */
    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        DebugLog.logStart();
        if (mWv != null) {
            ContextMenuHitInfo info = new ContextMenuHitInfo();
            info.hitTestResult = mWv.getHitTestResult();
            if (info.hitTestResult != null) {
                String s = "HitTestResult.Type=" + info.hitTestResult.getType()
                        + "\n" + "HitTestResult.Extra="
                        + info.hitTestResult.getExtra();
                DebugLog.logEnd();
            }
            return info;
        } else {
            return null;
        }
    }

    /**
     * Picks menu resources by hit type. Phone, email and plain links get the link menu; images get
     * the image menu; image links get both plus send-link; edit text on Jelly Bean and later
     * returns false to suppress the menu; other types get the blank-page menu. A null hit adds
     * only the close item, which every path appends.
     */
    @Override
    public boolean onCreateMxContextMenu(MxPopupMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        DebugLog.logDebug();
        mContextMenu = menu;
        boolean result = true;
        MxMenuInflater inflater = new MxMenuInflater(getActivity());
        String s = v.toString();
        DebugLog.logEnd();
        HitTestResult result1 = ((ContextMenuHitInfo) menuInfo).hitTestResult;
        HitTestResult lastResult = mWv.getHitTestResult();
        if (result1 != null) {
            int mtype = result1.getType();
            switch (mtype) {
            case HitTestResult.PHONE_TYPE:
            case HitTestResult.EMAIL_TYPE:
            case HitTestResult.SRC_ANCHOR_TYPE:
                inflater.inflate(R.xml.browser_contextmenu_link, menu);
                AddonInstallerFactory.notifyContextMenu(menu, "c_menu_link");
                break;
            case HitTestResult.IMAGE_TYPE:
                inflater.inflate(R.xml.browser_contextmenu_image, menu);
                // The extra image item is added only in debug mode and only when running under the
                // main package name.
                if (AppEnvironment.debugMode
                        && getActivity().getPackageName().equals(
                                "com.mx.garralia"))
                    inflater.inflate(R.xml.cloud_wechat_menu, menu);

                AddonInstallerFactory.notifyContextMenu(menu, "c_menu_image");
                break;
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                inflater.inflate(R.xml.browser_contextmenu_link, menu);
                inflater.inflate(R.xml.browser_contextmenu_image, menu);
                menu.addItem(R.id.send_link_to_device);
                AddonInstallerFactory.notifyContextMenu(menu, "c_menu_image");
                break;
            case HitTestResult.EDIT_TEXT_TYPE:
                if (AppEnvironment.sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
                    result = false;
                }
                break;
            default:
                inflater.inflate(R.xml.browser_contextmenu_blank, menu);
                break;
            }
        }
        menu.addItem(R.id.context_menu_close);
        return result;
    }

    /**
     * Returns true only for commands it consumed; any other id reports false so the caller can
     * handle it.
     */
    @Override
    public boolean handleCommand(int itemId, View source) {
        boolean handled = false;
        switch (itemId) {
        case 32773: // 添加书签
            // Opens the bookmark editor in new-bookmark mode, prefilled with this page's URL and
            // title, and records the pair as an event.
            Intent intent = new Intent();
            intent.setClass(getActivity(), BookmarkActivity.class);
            intent.putExtra("new", true);
            intent.putExtra("url", getUrl());
            intent.putExtra("title", getTitle());
            getActivity().startActivity(intent);
            StatisticsManager.getInstance().recordEvent(
                    1,
                    getUrl() + "," + getTitle());
            handled = true;
            break;

        case 32824:
        case 32825:
            // Counts as handled only when the page is wider than the WebView. The scroll range is
            // read by reflection, and the view width is kept if that fails. For example, a 1500 px
            // page in a 720 px view returns true; a 720 px page returns false.
            if (mWv != null) {
                int wW = mWv.getWidth();
                try {
                    wW = (Integer) Reflect.invokeMethod(WebView.class, mWv,
                            "computeHorizontalScrollRange", null, null);
                } catch (ReflectException e) {
                    e.printStackTrace();
                }
                if (wW > mWv.getWidth()) {
                    handled = true;
                }
            }
            break;
        // For the side toolbar buttons, false scrolls by one page and true jumps to the top or the
        // bottom.
        case R.id.side_toolbar_page_up:
            mWv.pageUp(false);
            handled = true;
            break;
        case R.id.side_toolbar_page_down:
            mWv.pageDown(false);
            handled = true;
            break;
        case R.id.side_toolbar_top:
            mWv.pageUp(true);
            handled = true;
            break;
        case R.id.side_toolbar_bottom:
            mWv.pageDown(true);
            handled = true;
            break;
        // the address bar's read-mode button and function menu
        case R.id.addr_readmode:
            goToReadMode();
            handled = true;
            break;
        case R.id.addr_send_to_device:
            sendLink(getUrl());
            handled = true;
            break;
        case R.id.addr_share_page:
            BackgroundHelper.shareText(getContext(), getTitle(), getUrl());
            handled = true;
            break;
        case R.id.addr_share_wechat:
            DeviceInfo.initWeChat(getContext());
            DeviceInfo.sharePageToWeChat(getUrl(), getTitle());
            handled = true;
            break;
        }

        return handled;
    }

    /** Sends the address to my other devices (MxCloudSendActivity); a user not signed in gets the dialog that says so. */
    private void sendLink(String address) {
        AccountManager accountController = AccountManager.getInstance();
        if (accountController.isCurrentAnonymous()) {
            showNotLoginDeviceDialog();
            return;
        }
        // current_url carries this page's URL even when the sent address is a link taken from it.
        Bundle bundle = new Bundle();
        bundle.putCharSequence("cloud.data_type", "link");
        bundle.putCharSequence("cloud.data_content", address);
        bundle.putString("current_url", this.getUrl());

        Intent intent2 = new Intent();
        intent2.putExtras(bundle);
        intent2.setClass(getActivity(), MxCloudSendActivity.class);
        getActivity().startActivity(intent2);
    }

    /**
     * Passes the body and next page from the last onReadingMode; both are null if no read mode
     * result has arrived.
     */
    public void goToReadMode() {
        Intent intent = new Intent(getActivity(), ReadModeActivity.class);
        intent.putExtra("body", mReadModeHtmlBody);
        intent.putExtra("nextpage", mReadModeNextPageUrl);
        intent.putExtra("title", mWv.getTitle());
        intent.putExtra("url", mWv.getUrl());
        getActivity().startActivity(intent);
    }



    /**
     * address is the hit test extra captured when the menu opened, a link or image URL, or null if
     * there was no hit. Every click, whether handled here or passed to add-ons, is recorded as a
     * UI command at the end.
     */
    @Override
    public void onMxMenuItemClick(MenuItem menuItem, ContextMenu.ContextMenuInfo menuInfo) {
        Map<String, Object> tmap = new HashMap<String, Object>();
        mContextMenu = null;
        HitTestResult result = null;
        ContextMenuHitInfo info = (ContextMenuHitInfo) menuInfo;
        if (info != null)
            result = info.hitTestResult;
        String address = result == null ? null : result.getExtra();
        switch (menuItem.getId()) {
        case R.id.context_menu_close:
            break;
        case R.id.view_image:
            // On Ice Cream Sandwich and later, or when the cache copy fails, the image URL goes to
            // openNewUrl instead of an external viewer.
            if (!TextUtils.isEmpty(address)) {
                if (AppEnvironment.sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH || !viewImage(address))
                    openNewUrl(address, false);
            }
            break;
        case R.id.save_image:
            if (!TextUtils.isEmpty(address)) {
                downloadImage(address);
            }
            break;
        case R.id.share_image:
            if (!TextUtils.isEmpty(address)) {
                // Same version rule as view_image; when the image cannot be shared as a file, its
                // URL is shared as text.
                if (AppEnvironment.sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH || !shareImage(address)) {
                    BackgroundHelper.shareText(getContext(), getTitle(), address);
                }
            }
            break;
        case R.id.send_image_to_device:
            // Anonymous users get the not-signed-in dialog and nothing is sent.
            AccountManager accountController = AccountManager.getInstance();
            if (accountController.isCurrentAnonymous()) {
                showNotLoginDeviceDialog();
                break;
            }
            boolean readFromCache = false;
            // Only before Ice Cream Sandwich is the cached copy exported; the flag tells the send
            // screen whether the fixed file holds the image.
            if (AppEnvironment.sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                readFromCache = exportImageElement(address);

            Bundle bundle = new Bundle();
            bundle.putCharSequence("cloud.data_type", "image");
            bundle.putCharSequence("cloud.data_content", address);
            bundle.putBoolean("cloud.read_from_cache", readFromCache);
            bundle.putString("current_url", this.getUrl());

            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(getActivity(), MxCloudSendActivity.class);
            getActivity().startActivity(intent);
            break;
        case 2131231328:
            com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");

            // The image is copied from the WebView's cache to the fixed path and shared. Otherwise
            // an async task is started to fetch it first.
            if (exportImageElement(address)) {
                DeviceInfo.initWeChat(getContext());
                DeviceInfo.shareImageToWeChat(WEBVIEW_CACHE_PIC);
            } else {
                TaskExecutor.getInstance().execute(new ImageShareCallback(this, address));
            }
            break;
        case R.id.send_link_to_device:
            sendLink(address);
            break;
        case R.id.share_page:
            BackgroundHelper.shareText(getContext(), getTitle(), getUrl());
            break;
        case R.id.find_in_page:
            searchInPage();
            break;
        case R.id.save_page:
            savePage();
            break;
        case R.id.page_info:
            showPageInfo(false);
            break;
        case R.id.search_selected_text:
            String keyword = BackgroundHelper.getSelectedText(this.getContext());
            keyword = SearchEngineManager.getInstanceWithPrefix().buildSearchUrl(keyword);
            openNewUrl(keyword, true);
            break;
        default:
            // Items from add-ons get a map with the hit URL and a from tag. A blank hit replaces
            // the URL with the page's URL and title; an image hit adds the exported file path.
            tmap.put("url", address);
            tmap.put("from", this.getContext().getString(R.string.addon_param_from));

            if (result == null || result.getType() == HitTestResult.UNKNOWN_TYPE) {
                tmap.put("url", mWv.getUrl());
                tmap.put("title", mWv.getTitle());
            } else if (result.getType() == HitTestResult.IMAGE_TYPE ||
                    result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                if (exportImageElement(address))
                    tmap.put("imagepath", WEBVIEW_CACHE_PIC);
                // An image link also resolves the focused link's href; every other non-image hit
                // goes through the same lookup.
                if (result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    openCurrentFocusImageLink(menuItem);
                }
            } else {
                openCurrentFocusImageLink(menuItem);
            }
            AddonInstallerFactory.notifyMenuItemClick(getActivity(), menuItem.getId(), tmap);
            
            break;
        }
        StatisticsManager.getInstance().recordUiCommand(
                8,
                menuItem.getId());
    }

    /**
     * On KitKat and later, the href is found by swapping in a FocusNodeWebViewClient that holds
     * the message and replaying a tap at the last touch position: down now, up 500 ms later. A
     * reset message follows three seconds on. Older versions ask the WebView directly. The replay
     * depends on lastTouchME, which dispatchTouchEvent fills on the same versions.
     */
    private void openCurrentFocusImageLink(MenuItem menuItem) {
        Map<String, Object> tmap = new HashMap<String, Object>();
        tmap.put("webview", mWv);
        Message msg = mHandler
                .obtainMessage(FOCUS_NODE_HREF, menuItem.getId(), 0, tmap);
        if (AppEnvironment.sdkInt >= Build.VERSION_CODES.KITKAT) {
            mWv.setWebViewClient(new FocusNodeWebViewClient(this, msg));
            long time = System.currentTimeMillis();
            MotionEvent motionEventDown = lastTouchME;
            MotionEvent mEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
                    motionEventDown.getX(), motionEventDown.getY(),
                    motionEventDown.getMetaState());
            mWv.dispatchTouchEvent(mEvent);
            MotionEvent mUpEvent = MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP,
                    motionEventDown.getX(), motionEventDown.getY(),
                    motionEventDown.getMetaState());
            mWv.dispatchTouchEvent(mUpEvent);
            mHandler.sendEmptyMessageDelayed(RESET_WEBVIEW_CLIENT, 3000);
        }else
            mWv.requestFocusNodeHref(msg);
    }

    private void showNotLoginDeviceDialog() {
        CloudFileTransfer.showDialog(getActivity(),
                R.string.cloud_not_login_title,
                R.string.cloud_not_login_message);
    }

    public void savePage() {
        // The file name is the page title plus .html, or the current time in milliseconds when
        // there is no title; a page titled News saves as News.html. Nothing is started when the
        // WebView has no URL.
        String filename = (mWv.getTitle() == null ? System.currentTimeMillis() : mWv.getTitle()) + ".html";
        if (mWv.getUrl() != null)
            FileDownloader.startDownload(getActivity(), mWv.getUrl(), filename, PreferenceManager2.getInstance().saveDirectory);
    }

    public void searchInPage() {
        searchInPage(null, true);
    }

    /**
     * Null search text becomes empty. Before Honeycomb a FindInPageController is built and
     * setFindIsUp is called by reflection; later versions call showFindDialog by reflection.
     * Reflection failures are only printed.
     */
    private void searchInPage(String s, boolean isDown) {
        if (s == null)
            s = "";
        try {
            if (AppEnvironment.sdkInt < Build.VERSION_CODES.HONEYCOMB) {
                FindInPageController findDialog = new FindInPageController(getActivity());
                findDialog.setWebView(mWv);
                findDialog.setSearchText(s);
                Reflect.invokeMethod(WebView.class, mWv, "setFindIsUp", new Class[] { boolean.class },
                        new Object[] { isDown });
            } else {
                Reflect.invokeMethod(WebView.class, mWv, "showFindDialog", new Class[] { String.class, boolean.class },
                        new Object[] { s, isDown });

            }
        } catch (ReflectException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the address up in WebView's CacheManager and copies the cached file in 1 KB chunks to
     * the fixed picture path. Returns false when nothing is cached or any file step throws. Both
     * streams are closed in the finally block once opened.
     */
    private boolean exportImageElement(String address) {
        boolean returnvalue = false;
        CacheManager.CacheResult cache = CacheManager.getCacheFile(address, null);
        if (cache != null) {
            String cachePath = CacheManager.getCacheFileBaseDir() + "/"
                    + cache.getLocalPath();

            try {
                FileInputStream fis = new FileInputStream(new File(cachePath));
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(
                            WEBVIEW_CACHE_PIC));
                    byte[] buffer = new byte[1024];
                    int amount = 0;

                    while ((amount = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, amount);
                    }
                } finally {
                    fis.close();
                    if (fos != null)
                        fos.close();
                }

                returnvalue = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return returnvalue;
    }

    /**
     * Sends the exported file as image/jpeg with ACTION_SEND. Returns false when the export
     * failed, so the caller can fall back to sharing text.
     */
    private boolean shareImage(String address) {
        boolean result = false;
        if (exportImageElement(address)) {
            File file = new File(WEBVIEW_CACHE_PIC);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            Bundle bundle = new Bundle();
            bundle.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.putExtras(bundle);
            this.getContext().startActivity(shareIntent);

            result = true;
        }
        return result;
    }

    /**
     * Starts from a name built from the URL. With a title, ASCII and full-width punctuation is
     * stripped, the title is cut to 10 characters and joined with an underscore, then the path is
     * normalised under the download dir and its last segment kept. For example, title My Page!
     * with built name pic.jpg gives My Page_pic.jpg.
     */
    private String getDownloadFileName(String title, String url) {
        DownloadHelper.init();
        String name = DownloadHelper.buildFileName(url, null, null);
        if (!TextUtils.isEmpty(title)) {
            title = title.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]", "");
            // Truncation example: a title of fifteen characters keeps only its first ten.
            if (title.length() > 10)
                title = title.substring(0, 10);
            title += "_" + name;
            title = FileUtils.normalizePath(AppEnvironment.downloadCacheDir + title);
            name = new File(title).getName();
        }
        return name;
    }

    /**
     * Builds the save-image dialog with the suggested name, the download directory and a cloud
     * checkbox. Only anonymous users get a change listener on that checkbox. Confirm passes the
     * edited name field, the image address (twice) and the page URL to DownloadConfirmListener.
     */
    private void downloadImage(String address) {
        String title = mWv.getTitle();
        String firstUrl = mWv.getUrl();
        String name = getDownloadFileName(title, address);

        View dview = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_sublayout, null);
        TextView dymsg = (TextView) dview.findViewById(R.id.download_dialog_message);
        dymsg.setText(R.string.save_image_message);
        // input filename
        EditText dyfilename = (EditText) dview.findViewById(R.id.download_file_name);
        dyfilename.setText(name);
        // dir
        TextView dyman = (TextView) dview.findViewById(R.id.download_directory);
        dyman.setText(AppEnvironment.downloadCacheDir);
        // save to cloud
        CheckBox cloudEnablerCheckBox = (CheckBox) dview.findViewById(R.id.download_to_cloud);
        AccountManager ac = AccountManager.getInstance();
        if (ac.isCurrentAnonymous()) {
            cloudEnablerCheckBox.setOnCheckedChangeListener(new DownloadCheckChangeListener(this, cloudEnablerCheckBox));
        }

        new MxAlertDialog.Builder(getContext()).setTitle(getContext().getResources().getString(R.string.save_image_title)).setView(dview)
                .setPositiveButton(getContext().getResources().getString(R.string.ok), new DownloadConfirmListener(this, dyfilename, address, address, firstUrl, cloudEnablerCheckBox))
                .setNegativeButton(getContext().getResources().getString(R.string.cancel), new DownloadCancelListener(this)).create().show();
    }

    private boolean viewImage(String address) {
        boolean result = false;
        if (exportImageElement(address)) {
            File file = new File(WEBVIEW_CACHE_PIC);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
            viewIntent.setDataAndType(Uri.fromFile(file), "image/*");

            this.getContext().startActivity(viewIntent);
            result = true;
        }

        return result;
    }

    /**
     * History-free copy of the latest touch, kept on KitKat and later so openCurrentFocusImageLink
     * can replay a tap at that spot.
     */
    private MotionEvent lastTouchME = null;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Besides recording the touch, this drags the side toolbar while move mode is on. Gestures are
     * disabled, DOWN is consumed, MOVE clamps the pointer so the toolbar stays inside the WebView,
     * and UP saves the position for the current orientation. MOVE and UP still reach super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (AppEnvironment.sdkInt >= Build.VERSION_CODES.KITKAT) {
            lastTouchME = MotionEvent.obtainNoHistory(ev);
        }
        String s = "MxWebClientView dispatch ev=" + ev;
        DebugLog.logDebug();

        // Move mode stays on after the button is released, until the next ACTION_UP clears it.
        if ((pageMove != null && pageMove.isPressed()))
            moveMode = true;
        if (mSideToolbar != null && moveMode) {
            setCanPerformGesture(false);
            final int action = ev.getAction();
            int eX = (int) ev.getX();
            int eY = (int) ev.getY();
            switch (action) {

            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams params;
                int hHeight = mSideToolbar.getHeight();
                int hWidth = mSideToolbar.getWidth();
                // Clamping example: a 100x300 toolbar in a 720x1280 WebView with the pointer at
                // x=700, y=100 clamps to x=670, y=150, giving margins 620 and 0.
                if (eX <= hWidth / 2) {
                    eX = hWidth / 2;
                }
                if (eX > mWv.getWidth() - hWidth / 2) {
                    eX = mWv.getWidth() - hWidth / 2;
                }
                if (eY < hHeight / 2) {
                    eY = hHeight / 2;
                }
                if (eY > mWv.getHeight() - hHeight / 2) {
                    eY = mWv.getHeight() - hHeight / 2;
                }
                saveX = eX - hWidth / 2;
                saveY = eY - hHeight / 2;
                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.leftMargin = saveX;
                params.topMargin = saveY;
                updateViewLayout(mSideToolbar, params);

                break;

            case MotionEvent.ACTION_UP:
                // The toolbar height is stored only once, the first time, while the preference
                // still holds -1.
                if (PreferenceManager2.getInstance().sideToolbarHeight == -1) {
                    PreferenceManager2.getInstance().putInt(
                            "page_updown_sidetoolbar_height",
                            mSideToolbar.getHeight());
                    PreferenceManager2.getInstance().sideToolbarHeight = mSideToolbar
                            .getHeight();
                }
                // Orientation value 0 uses the landscape keys, matching how setupSideToolbar reads
                // them.
                if (BackgroundHelper.getOrientation(this.getActivity()) == 0) {
                    PreferenceManager2.getInstance().landscapeX = saveX;
                    PreferenceManager2.getInstance().landscapeY = saveY;
                    PreferenceManager2.getInstance().putInt(
                            "page_landscape_updown_x", saveX);
                    PreferenceManager2.getInstance().putInt(
                            "page_landscape_updown_y", saveY);
                } else {
                    PreferenceManager2.getInstance().portraitX = saveX;
                    PreferenceManager2.getInstance().portraitY = saveY;
                    PreferenceManager2.getInstance().putInt(
                            "page_updown_x", saveX);
                    PreferenceManager2.getInstance().putInt(
                            "page_updown_y", saveY);
                }
                moveMode = false;
                break;
            }
        }

        // Every touch down gives the WebView focus so key input reaches it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mWv != null) {
            if (!mWv.hasFocus())
                mWv.requestFocus();
        }

        // On Froyo only, the activity also receives each touch event.
        if (AppEnvironment.sdkInt == Build.VERSION_CODES.FROYO) {
            getActivity().onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * When volume paging is on, volume keys page the WebView and are consumed. Menu only leaves
     * text-select mode and returns false, so the key is not reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        boolean volumeKeyPaging = PreferenceManager2.getInstance().volumeKeyPaging;
        if (volumeKeyPaging && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mWv.pageUp(false);
            handled = true;
        } else if (volumeKeyPaging && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mWv.pageDown(false);
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (this.isSelectTextMode()) {
                cancelSelectTextMode();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public int getMxScrollX() {
        return mWv.getScrollX();
    }

    @Override
    public int getMxScrollY() {
        return mWv.getScrollY();
    }

    /**
     * Links, images, email, phone and geo hits open the context menu and consume the click. Edit
     * text is left to the WebView. Anything else starts text selection but returns false, so the
     * WebView still gets the long click.
     */
    @Override
    public boolean onLongClick(View v) {
        HitTestResult result = mWv.getHitTestResult();
        boolean handled = false;
        switch (result.getType()) {
        case HitTestResult.EDIT_TEXT_TYPE:
            break;
        case HitTestResult.EMAIL_TYPE:
        case HitTestResult.GEO_TYPE:
        case HitTestResult.PHONE_TYPE:
        case HitTestResult.SRC_ANCHOR_TYPE:
        case HitTestResult.ANCHOR_TYPE:
        case HitTestResult.IMAGE_TYPE:
        case HitTestResult.IMAGE_ANCHOR_TYPE:
        case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
            showContextMenu();
            handled = true;
            break;
        default:
            selectText();
            break;
        }
        return handled;
    }

    /**
     * Acts only up to Honeycomb, where shift-held emulation starts selection; later versions do
     * nothing here.
     */
    @Override
    public void selectText() {
        if ((AppEnvironment.sdkInt <= Build.VERSION_CODES.HONEYCOMB)
                && mWv != null) {
            mWv.emulateShiftHeld();
        }
    }

    /**
     * Returns true to let onDownloadStart go on, and video or audio always does. An APK from one
     * fixed market host prefix, by its .apk ending or a mime type containing apk after index 0, is
     * downloaded at once after placeholder substitution and returns false.
     */
    private boolean checkUrlForOtherActivity(String url, String mimetype) {
        if (mimetype.startsWith("video") || mimetype.startsWith("audio")) {
            return true;
        }
        if (url.startsWith("http://mm.example") && (url.endsWith(".apk") || mimetype.indexOf("apk") > 0)) {

            String realUrl = AppEnvironment.getInstance().replaceUrlPlaceholders(url);
            downloadStart(realUrl, null, null, null, 0L);
            return false;
        }
        return true;
    }

    /**
     * Without a title, one is built as host : "realm", so host a.org and realm Private give a.org
     * : "Private". Handler, title and dialog are stored so a configuration change can show the
     * prompt again. A non-zero focusId puts focus back on the field that had it; otherwise the
     * user name field gets it.
     */
    final void showHttpAuthentication(final HttpAuthHandler handler,
            final String host, final String realm, final String title,
            final String username, final String password,
            final int focusId) {

        final Context context = getContext();

        EditText mUserNameView;
        EditText mPasswordView;
        View mLoginView;
        mLoginView = View.inflate(context, R.layout.http_authentication, null);
        mUserNameView = (EditText) mLoginView.findViewById(R.id.http_auth_username);
        mPasswordView = (EditText) mLoginView.findViewById(R.id.http_auth_password);
        if (username != null) {
            mUserNameView.setText(username);
        }
        if (password != null) {
            mPasswordView.setText(password);
        }

        String titleSequence = title;
        if (titleSequence == null) {
            titleSequence = host + " : \"" + realm + "\"";
        }
        mHttpAuthDialogTitle = titleSequence;
        mHttpAuthHandler = handler;
        MxAlertDialog dialog = new MxAlertDialog.Builder(context)
                .setTitle(titleSequence)
                .setView(mLoginView)
                .setPositiveButton(R.string.ok,
                        new HttpAuthPositiveListener(this, mUserNameView, mPasswordView, host, realm, handler))
                .setNeutralButton(R.string.cancel,
                        new HttpAuthNegativeListener(this, handler))
                .setOnCancelListener(new HttpAuthCancelListener(this,handler))
                .create();
        // The soft keyboard opens together with the dialog.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // Initialize the focus to the first field.
        if (focusId != 0) {
            dialog.findViewById(focusId).requestFocus();
        } else {
            mUserNameView.requestFocus();
        }
        mHttpAuthDialog = dialog;
    }

    final void showSSLCertificateOnError(final WebView view,
            final SslErrorHandler handler, final SslError error) {
        // A null certificate yields no view, so no dialog is shown and the stored fields keep
        // their earlier values.
        View certificateView = inflateCertificateView(error.getCertificate());
        if (certificateView != null) {
            // Show the current error text
            LayoutInflater factory = LayoutInflater.from(getContext());
            LinearLayout placeholder = (LinearLayout) certificateView
                    .findViewById(R.id.ssl_info);
            // One warning line is added for each error flag present, so an expired certificate
            // with a name mismatch shows two lines.
            if (error.hasError(SslError.SSL_UNTRUSTED)) {
                View line = factory.inflate(R.layout.ssl_warning, null);
                ((TextView) line.findViewById(R.id.txt)).setText(R.string.cert_authority_invalid);
                placeholder.addView(line);
            }
            if (error.hasError(SslError.SSL_IDMISMATCH)) {
                View line = factory.inflate(R.layout.ssl_warning, null);
                ((TextView) line.findViewById(R.id.txt)).setText(R.string.cert_id_mismatch);
                placeholder.addView(line);
            }
            if (error.hasError(SslError.SSL_EXPIRED)) {
                View line = factory.inflate(R.layout.ssl_warning, null);
                ((TextView) line.findViewById(R.id.txt)).setText(R.string.cert_has_expired);
                placeholder.addView(line);
            }
            if (error.hasError(SslError.SSL_NOTYETVALID)) {
                View line = factory.inflate(R.layout.ssl_warning, null);
                ((TextView) line.findViewById(R.id.txt)).setText(R.string.cert_not_yet_valid);
                placeholder.addView(line);
            }

            // Stored only when the dialog is shown, so onConfigurationChanged can rebuild it from
            // the same handler, view and error.
            mSSLCertificateOnErrorHandler = handler;
            mSSLCertificateOnErrorView = view;
            mSSLCertificateOnErrorError = error;

            mSSLCertificateOnErrorDialog = new MxAlertDialog.Builder(
                    getContext())
                    .setTitle(
                            R.string.ssl_certificate)
                    .setView(certificateView)
                    .setPositiveButton(R.string.ok,
                            new SslErrorPositiveListener(this,view,handler,error))
                    .setNegativeButton(R.string.page_info_view,
                            new SslErrorNegativeListener(this))
                    .setOnCancelListener(new SslErrorCancelListener(this))
                    .create();
            mSSLCertificateOnErrorDialog.show();
        }
    }

    /**
     * Null URL and title are shown as empty. The address row click goes to
     * PageInfoUrlClickListener along with the URL and the dialog.
     */
    final void showPageInfo(boolean showSSLCertificateAction) {
        LayoutInflater factory = LayoutInflater.from(getContext());

        final View pageInfoView = factory.inflate(R.layout.page_properties, null);
        String url = getUrl();
        String title = getTitle();
        if (url == null)
            url = "";
        if (title == null)
            title = "";
        ((TextView) pageInfoView.findViewById(R.id.page_info_address)).setText(url);
        ((TextView) pageInfoView.findViewById(R.id.page_info_title)).setText(title);
        mPageInfoFromShowSSLCertificateOnError = showSSLCertificateAction;
        MxAlertDialog.Builder applyBuilder = new MxAlertDialog.Builder(
                getContext())
                .setTitle(R.string.page_info)
                .setView(pageInfoView)
                .setPositiveButton(R.string.ok,
                        new PageInfoPositiveListener(this,showSSLCertificateAction))
                .setOnCancelListener(new PageInfoCancelListener(this,showSSLCertificateAction));

        // The view-certificate button appears when called from the SSL error flow, or when the
        // WebView has a certificate.
        if (showSSLCertificateAction || mWv != null && mWv.getCertificate() != null) {
            applyBuilder.setNegativeButton(R.string.view_certificate,
                    new PageInfoCertificateListener(this,showSSLCertificateAction));
        }

        MxAlertDialog dialog = applyBuilder.create();
        pageInfoView.findViewById(R.id.page_info_address_row).setOnClickListener(new PageInfoUrlClickListener(this, url, dialog));
        dialog.show();
        mPageInfoDialog = dialog;
    }

    /*
     * Prompt a dialog to display SSL Certificate information.
     */
    final void showSSLCertificate() {
        // Shows the current WebView's certificate with a valid line added; does nothing when there
        // is no WebView or no certificate.
        final WebView scratchWebView = mWv;
        if (scratchWebView != null) {
            View certificateView =
                    inflateCertificateView(scratchWebView.getCertificate());
            if (certificateView != null) {
                LayoutInflater factory = LayoutInflater.from(getContext());
                LinearLayout placeholder = (LinearLayout)
                        certificateView.findViewById(R.id.ssl_info);
                ((TextView) factory.inflate(R.layout.ssl_success, placeholder)
                        .findViewById(R.id.ssl_success_text))
                        .setText(R.string.ssl_certificate_is_valid);

                mSSLCertificateDialog = new MxAlertDialog.Builder(getContext())
                        .setTitle(R.string.ssl_certificate)
                        .setView(certificateView)
                        .setPositiveButton(R.string.ok,
                                new CertificatePositiveListener(this))
                        .setOnCancelListener(new CertificateCancelListener(this)).create();
                mSSLCertificateDialog.show();
            }
        }
    }

    /**
     * Fills subject and issuer names and the two validity dates. A null certificate returns null,
     * which callers take as nothing to show.
     */
    private View inflateCertificateView(SslCertificate certificate) {
        if (certificate == null) return null;

        LayoutInflater factory = LayoutInflater.from(getContext());

        final View certificateView =
                factory.inflate(R.layout.ssl_certificate, null);

        // issued to:
        SslCertificate.DName issuedTo = certificate.getIssuedTo();
        if (issuedTo != null) {
            ((TextView) certificateView.findViewById(R.id.to_common))
                    .setText(issuedTo.getCName());
            ((TextView) certificateView.findViewById(R.id.to_org))
                    .setText(issuedTo.getOName());
            ((TextView) certificateView.findViewById(R.id.to_org_unit))
                    .setText(issuedTo.getUName());
        }

        // issued by:
        SslCertificate.DName issuedBy = certificate.getIssuedBy();
        if (issuedBy != null) {
            ((TextView) certificateView.findViewById(R.id.by_common))
                    .setText(issuedBy.getCName());
            ((TextView) certificateView.findViewById(R.id.by_org))
                    .setText(issuedBy.getOName());
            ((TextView) certificateView.findViewById(R.id.by_org_unit))
                    .setText(issuedBy.getUName());
        }

        // issued on:
        String issuedOn = reformatCertificateDate(certificate.getValidNotBefore());
        ((TextView) certificateView.findViewById(R.id.issued_on))
                .setText(issuedOn);

        // expires on:
        String expiresOn = reformatCertificateDate(certificate.getValidNotAfter());
        ((TextView) certificateView.findViewById(R.id.expires_on))
                .setText(expiresOn);

        return certificateView;
    }

    /**
     * Parses with the default DateFormat and reformats in the device's date format. Unparsable
     * text is returned as is, and null becomes empty.
     */
    private String reformatCertificateDate(String certificateDate) {
        if (certificateDate == null)
            return "";

        Date date = null;
        try {
            date = DateFormat.getInstance().parse(certificateDate);
        } catch (ParseException e) {
            // ignore this, keep date == null
        }
        if (date != null) {
            // Create a new string using the date format for this device.
            return android.text.format.DateFormat.getDateFormat(getContext()).format(date);
        }

        return certificateDate;
    }

    /**
     * Each open dialog is dismissed and rebuilt from its saved inputs so it fits the new layout.
     * The side toolbar is rebuilt when enabled, and an open context menu is dismissed.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(mPageInfoDialog != null) {
            mPageInfoDialog.dismiss();
            showPageInfo(mPageInfoFromShowSSLCertificateOnError);
        }

        if(mSSLCertificateDialog != null) {
            mSSLCertificateDialog.dismiss();
            showSSLCertificate();
        }

        if(mSSLCertificateOnErrorDialog != null) {
            mSSLCertificateOnErrorDialog.dismiss();
            showSSLCertificateOnError(mSSLCertificateOnErrorView,
                    mSSLCertificateOnErrorHandler, mSSLCertificateOnErrorError);
        }

        if(mHttpAuthDialog != null) {
            // Typed text and the focused field are read before dismissing. Host and realm are
            // passed as null because the saved title replaces them.
            String title = mHttpAuthDialogTitle.toString();
            String userName = ((TextView) mHttpAuthDialog
                .findViewById(R.id.http_auth_username)).getText().toString();
            String password = ((TextView) mHttpAuthDialog
                .findViewById(R.id.http_auth_password)).getText().toString();
            int focusId = mHttpAuthDialog.getCurrentFocus().getId();
            mHttpAuthDialog.dismiss();
            showHttpAuthentication(mHttpAuthHandler, null, null, title, userName, password, focusId);
        }
        View side_sheet = findViewById(R.id.side_toolbar);
        if (PreferenceManager2.getInstance().sideToolbarEnabled) {
            if (side_sheet != null) {
                removeView(side_sheet);
            }
            setupSideToolbar();
        }
        if (mContextMenu != null && mContextMenu.isShowing()) {
            mContextMenu.dismiss();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        String s = w + " " + h + " " + ow + " " + oh;
        DebugLog.logDebug();
    }

    /**
     * Attachments: audio and video offer play-or-download, anything else downloads. Inline content
     * offers the choice only when another app can show it and it is not an APK, judged by mime
     * type or an .apk or .APK ending; otherwise it downloads.
     */
    @Override
    public void onDownloadStart(final String url, final String userAgent,
            final String contentDisposition, final String mimetype,
            final long contentLength) {
        if (checkUrlForOtherActivity(url, mimetype)) {
            if (contentDisposition != null && contentDisposition.regionMatches(
                    true, 0, "attachment", 0, 10)) {

                if (mimetype.startsWith("video") || mimetype.startsWith("audio")) {
                    downloadStartWithStream(url, userAgent, contentDisposition, mimetype,
                            contentLength);
                } else {
                    downloadStart(url, userAgent, contentDisposition, mimetype,
                            contentLength);
                }
            } else {
                if(checkCanBeDirectView(url, mimetype) && !mimetype.equals("application/vnd.android.package-archive")
                		&& !url.endsWith(".apk") && !url.endsWith(".APK")) {
                	downloadStartWithStream(url, userAgent, contentDisposition, mimetype,
                            contentLength);
                } else {
                	downloadStart(url, userAgent, contentDisposition, mimetype,
                            contentLength);
                }
            }
        }
        // else checkUrlForOtherActivity has started the market APK's download
    }
    
    /**
     * True only when the default activity for ACTION_VIEW of this URL and type belongs to another
     * package. A match inside this app, or no match, gives false.
     */
    private boolean checkCanBeDirectView(String url, String mimetype){
        Intent intent  = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo info = getActivity().getPackageManager().resolveActivity
                (intent, PackageManager.MATCH_DEFAULT_ONLY);
        
        if(info != null) {
            String packageName = getActivity().getComponentName().getPackageName();
            String resolvePacName = info.activityInfo.packageName;
            if(!packageName.equals(resolvePacName)) {
              //可以响应url和mimetype
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Two-item dialog, play online or download, handled by DownloadChoiceListener with all
     * download parameters. Its positive button is labelled cancel.
     */
    private void downloadStartWithStream(final String url, final String userAgent,
            final String contentDisposition, final String mimetype,final long contentLength) {
            MxAlertDialog dialog = new MxAlertDialog.Builder(this.getContext()).setTitle(R.string.download_choice_title)
                    .setPositiveButton(R.string.cancel, new DownloadStreamCancelListener(this))
                    .setItems(
                            new String[] { this.getResources().getString(R.string.download_play_online),
                                    this.getResources().getString(R.string.download_choice_download) },
                            new DownloadChoiceListener(this, url, userAgent,
                                    contentDisposition, mimetype, contentLength)).create();
            dialog.show();
    }

    /**
     * Hands off to FileDownloader with a DownloadCallback bound to this view; subclasses may
     * override it.
     */
    protected void downloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long size) {
        DownloadCallback handler = new DownloadCallback(this);
        FileDownloader.startDownload(this.getActivity(), url,
                userAgent, contentDisposition, mimetype, size, handler);
    }

    /**
     * Returns a Picture before Ice Cream Sandwich and a white-filled RGB_565 Bitmap otherwise, so
     * callers must check the type. A full-page capture sizes itself from the scroll ranges read by
     * reflection, keeping the view size if reflection fails.
     */
    @Override
    public Object clientSnapshot(boolean fullPage) {
        checkWebView();
        Object bmp = null;
        int width = mWv.getWidth();
        int height = mWv.getHeight();
        if (fullPage) {
            try {
                width = (Integer) Reflect.invokeMethod(WebView.class, mWv,
                        "computeHorizontalScrollRange", null, null);
                height = (Integer) Reflect.invokeMethod(WebView.class, mWv,
                        "computeVerticalScrollRange", null, null);
            } catch (ReflectException e) {
                e.printStackTrace();
            }

            if (AppEnvironment.sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Picture pic = new Picture();
                Canvas canvas = pic.beginRecording(width, height);
                mWv.draw(canvas);
                pic.endRecording();
                bmp = pic;
            } else {
                // A WebView not laid out yet reports 0x0 and gets a 300x400 bitmap instead.
                if (width <= 0 || height <= 0) {
                    width = 300;
                    height = 400;
                }
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                ((Bitmap) bmp).eraseColor(Color.WHITE);
                Canvas canvas = new Canvas((Bitmap) bmp);

                canvas.save();

                // Draw the entire thumbnail into the bitmap
                mWv.draw(canvas);

                // Restore the canvas to an unmodified state
                canvas.restore();
            }
        } else {
            if (AppEnvironment.sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                bmp = mWv.capturePicture();
            } else {
                if (width <= 0 || height <= 0) {
                    width = 300;
                    height = 400;
                }
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                ((Bitmap) bmp).eraseColor(Color.WHITE);
                Canvas canvas = new Canvas((Bitmap) bmp);

                canvas.save();

                // Draw the entire thumbnail into the bitmap
                mWv.draw(canvas);

                // Restore the canvas to an unmodified state
                canvas.restore();
            }
        }
        return bmp;
    }

    /**
     * Skin changes recolour the WebView and this container and run the nightmode or daytimemode
     * script. Page-position broadcasts switch side toolbar buttons only while that preference is
     * on. An add-on install retries the URL-check add-on lookup.
     */
    @Override
    public void onReceiveAction(Context context, Intent intent) {
        // a tab with no WebView yet takes the skin when its WebView is made
        if (intent.getAction().equals("com.mx.action.skin.changed") && mWv != null) {
            if (PreferenceManager2.getInstance().nightMode) {
                    mWv.setBackgroundColor(this.getResources()
                            .getColor(R.color.night_mode_bg));
                    this.setBackgroundColor(this.getResources()
                            .getColor(R.color.night_mode_bg));
                JsInterface.getInstance().runJsCodeWithName(mWv, "nightmode");
            } else {
                mWv.setBackgroundColor(Color.WHITE);
                this.setBackgroundColor(Color.WHITE);
                JsInterface.getInstance().runJsCodeWithName(mWv, "daytimemode");
            }
            mWv.invalidate();
            this.invalidate();
        }
        // The buttons are found through the activity, so each lookup returns the first matching
        // view in the activity's tree.
        ImageButton up = (ImageButton) getActivity().findViewById(
                R.id.side_toolbar_top);
        ImageButton down = (ImageButton) getActivity().findViewById(
                R.id.side_toolbar_page_down);
        ImageButton UpBottom = (ImageButton) getActivity().findViewById(
                R.id.side_toolbar_page_up);
        ImageButton DownBottom = (ImageButton) getActivity().findViewById(
                R.id.side_toolbar_bottom);
        // Each pair of broadcasts toggles one slot between two buttons: GOTOP and NOTBOTTON switch
        // side_toolbar_top against side_toolbar_page_down, and GOBOTTON and NOTTOP switch
        // side_toolbar_bottom against side_toolbar_page_up.
        if (intent.getAction().equals("com.mx.garralia.PAGE_UPDOWN_GOTOP")) {
            if (PreferenceManager2.getInstance().sideToolbarEnabled) {
                up.setVisibility(View.VISIBLE);
                down.setVisibility(View.INVISIBLE);
                up.setImageDrawable(ResourceManager.getInstance().getDrawable(
                        R.drawable.page_top));
            }
        } else if (intent.getAction().equals("com.mx.garralia.PAGE_UPDOWN_NOTBOTTON")) {
            if (PreferenceManager2.getInstance().sideToolbarEnabled) {
                up.setVisibility(View.INVISIBLE);
                down.setVisibility(View.VISIBLE);
                up.setImageDrawable(ResourceManager.getInstance().getDrawable(
                        R.drawable.page_up));
            }
        } else if (intent.getAction().equals("com.mx.garralia.PAGE_UPDOWN_GOBOTTON")) {
            if (PreferenceManager2.getInstance().sideToolbarEnabled) {
                DownBottom.setVisibility(View.VISIBLE);
                UpBottom.setVisibility(View.INVISIBLE);
                UpBottom.setImageDrawable(ResourceManager.getInstance().getDrawable(
                        R.drawable.page_top));
            }
        } else if (intent.getAction().equals("com.mx.garralia.PAGE_UPDOWN_NOTTOP")) {
            if (PreferenceManager2.getInstance().sideToolbarEnabled) {
                DownBottom.setVisibility(View.INVISIBLE);
                UpBottom.setVisibility(View.VISIBLE);
                UpBottom.setImageDrawable(ResourceManager.getInstance().getDrawable(
                        R.drawable.page_up));
            }

        } else if (intent.getAction().equals("com.mx.garralia.addon.PACKAGE_ADDED")) {
            checkSafeUrlExtension();
        }
    }

    /**
     * Takes the first add-on of type safe_url_check and casts it to MainExAddon. While none is
     * installed the field stays null and doLoadUrl skips the check.
     */
    protected void checkSafeUrlExtension() {
        if(mSafeUrlApp == null) {
            ArrayList<Addon> array = AddonManager.getInstance().getAddonsByType(
                    "safe_url_check");
            mSafeUrlApp = (MainExAddon) ((array != null && array.size() > 0) ? array
                .get(0) : null);
        }
    }

    /**
     * Saves the WebView state into the bundle. Only if that succeeds is a picture saved to a file
     * in the state dir, named from the WebView hash code, and its path is stored only when that
     * save worked.
     */
    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        if (mWv != null && mWv.saveState(outState) != null) {
            DebugLog.logDebug();
            File picFile = new File (getActivity().getViewManager().getStateDir(),
                    mWv.hashCode() + "_pic.save");
            if (mWv.savePicture(outState, picFile))
                outState.putString(STORE_KEY_CUR_PC, picFile.getPath());
        }
    }

    /**
     * Takes a WebView first, then returns false if it cannot restore the state. The picture file
     * is restored and then deleted only before Ice Cream Sandwich.
     */
    @Override
    public boolean restore(Bundle inState) {
        super.restore(inState);
        checkWebView();
        if (mWv.restoreState(inState) == null) {
            DebugLog.logDebug();
            return false;
        }
        if (inState.containsKey(STORE_KEY_CUR_PC)
                && AppEnvironment.sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            File picFile = new File(inState.getString(STORE_KEY_CUR_PC));
            mWv.restorePicture(inState, picFile);
            picFile.delete();
        }
        return true;
    }

    /**
     * Adds the toolbar at the saved position for the current orientation, or centred on the right
     * edge when the saved x is negative. checkSideToolbar and onConfigurationChanged remove any
     * earlier toolbar before calling this.
     */
    public void setupSideToolbar() {

        checkWebView();

        mSideToolbar = View.inflate(this.getContext(),
                R.layout.mx_side_toolbar, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int orientation = BackgroundHelper.getOrientation(this.getActivity());
        int predictX = orientation == 0 ? PreferenceManager2
                .getInstance().landscapeX : PreferenceManager2.getInstance().portraitX;
        if (predictX < 0) {
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        } else {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = orientation == 0 ? PreferenceManager2
                    .getInstance().landscapeX : PreferenceManager2.getInstance().portraitX;
            params.topMargin = orientation == 0 ? PreferenceManager2
                    .getInstance().landscapeY : PreferenceManager2.getInstance().portraitY;
        }
        addView(mSideToolbar, params);
        pageMove = (ImageButton) getActivity().findViewById(R.id.side_toolbar_move);

        // At scroll 0 the bottom button shows and the page-up one hides; otherwise the reverse.
        // The page-down button always shows and the top one starts hidden.
        int offset = mWv.getScrollY();
        ImageButton up = (ImageButton) getActivity().findViewById(
                R.id.side_toolbar_bottom);
        if (up != null) {
            if (offset == 0) {
                up.setVisibility(View.VISIBLE);
            } else {
                up.setVisibility(View.INVISIBLE);
            }
            up.setImageDrawable(this.getResources().getDrawable(
                    R.drawable.page_bottom));
            up.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.tb_float_btn_pageupdown_bg));
            up.setOnClickListener(new SideToolbarScrollTopListener(this));
        }
        ImageButton down = (ImageButton) getActivity().findViewById(
                R.id.side_toolbar_page_up);
        if (down != null) {
            if (offset == 0) {
                down.setVisibility(View.INVISIBLE);
            } else {
                down.setVisibility(View.VISIBLE);
            }
            down.setImageDrawable(this.getResources().getDrawable(
                    R.drawable.page_up));
            down.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.tb_float_btn_pageupdown_bg));
            down.setOnClickListener(new SideToolbarScrollBottomListener(this));
        }
        ImageButton pageup = (ImageButton) getActivity().findViewById(
                R.id.side_toolbar_page_down);
        if (pageup != null) {
            pageup.setVisibility(View.VISIBLE);
            pageup.setImageDrawable(this.getResources().getDrawable(
                    R.drawable.page_down));
            pageup.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.tb_float_btn_pageupdown_bg));
            pageup.setOnClickListener(new SideToolbarPageDownListener(this));
        }
        ImageButton pagedown = (ImageButton) getActivity().findViewById(
                R.id.side_toolbar_top);
        if (pagedown != null) {
            pagedown.setVisibility(View.INVISIBLE);
            pagedown.setImageDrawable(this.getResources()
                    .getDrawable(R.drawable.page_top));
            pagedown.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.tb_float_btn_pageupdown_bg));
            pagedown.setOnClickListener(new SideToolbarPageUpListener(this));
        }

        View v = getActivity().findViewById(R.id.side_toolbar);
        if (v != null)
            v.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the extracted body and next page. It posts the toolbar update through the handler
     * only when active, but marks read mode in either case.
     */
    @Override
    public void onReadingMode(String htmlBody, String nextPageUrl) {
        mReadModeHtmlBody = htmlBody;
        mReadModeNextPageUrl = nextPageUrl;
        if (isActive()) {
            mHandler.sendEmptyMessage(CHANGE_TOOLBAR_READ_MODE);
        }
        mInReadMode = true;
    }

    @Override
    public boolean isInReadMode() {
        return mInReadMode;
    }

    /**
     * Receives the FOCUS_NODE_HREF, CHANGE_TOOLBAR_READ_MODE and RESET_WEBVIEW_CLIENT messages
     * sent from this class. As a field initialiser it already exists when the constructor body
     * runs, even though it is declared last.
     */
    private Handler mHandler = new ClientViewHandler(this);

}
