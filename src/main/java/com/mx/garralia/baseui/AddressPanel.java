/*
 * Builds the browser address bar: an autocomplete editor inside a ProgressTextView, with an engine
 * icon, clear, QR scan and read-mode buttons added around it, plus refresh and menu icons from the
 * layout. setUrl sorts each incoming address into search text, an internal mx: page or an ordinary
 * page, and sets isSearchText and the engine icon to match. It detaches the text watcher while it
 * writes, so its own setText calls do not reach urlWatcher. submitUrl hands the editor text to the
 * weakly held AddressPanelCallback, and setProgress and setState drive the loading bar and the
 * refresh icon's level. A static searchEngineCache, filled through loadSearchEngines, lets
 * matchSearchEngine turn a results-page URL back into the query that produced it.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.SearchEngineManager;
import com.mx.garralia.SuggestionAdapter;
import com.mx.garralia.addons.AddonMenuHelper;
import com.mx.garralia.net.NetworkUtils;
import com.mx.garralia.statistics.StatisticsReporter;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.core.AppBroadcaster;
import com.mx.core.CoreHelper;
import com.mx.core.MxMenuInflater;
import com.mx.core.MxPopupMenu;
import com.mx.core.ResourceManager;
import com.mx.core.MenuItem;
import com.mx.core.Skinnable;
import com.mx.core.ViewController;
import com.mx.core.parser.SearchEngineParser;
import com.mx.util.DebugLog;
import com.mx.util.Md5Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Address bar: URL editor with engine icon, clear, QR scan and read mode buttons, progress drawing,
 * and engine and address menus.
 */
public class AddressPanel extends LinearLayout implements Skinnable {
    /**
     * The order of steps matters: the layout must be inflated before any findViewById call, and
     * the editor must be handed to progressTextView.setTextView before the engine icon and buttons
     * are added, because setTextView first removes every child view.
     */
    public AddressPanel(Context context, AddressPanelCallback callback, ViewController controller) {
        super(context);
        isSearchText = false;
        currentEngineIcon = -1;
        justSubmitted = false;
        state = 0;
        uiHandler = new AddressPanelHandler(this);
        this.context = context;
        listener = controller;
        menuInflater = new MxMenuInflater(context);
        View.inflate(context, R.layout.address_panel_layout, this);
        // The callback is held weakly, so getListener can return null once it has been collected,
        // and each caller checks for that.
        listenerRef = new WeakReference(callback);
        progressTextView = (ProgressTextView) findViewById(R.id.address_progress_text);
        AutoCompleteTextEditor autocompletetexteditor = new AutoCompleteTextEditor(getContext());
        autocompletetexteditor.setBackgroundDrawable(null);
        autocompletetexteditor.setSingleLine();
        autocompletetexteditor.setInputType(0x10011);
        autocompletetexteditor.setDropDownWidth(LayoutParams.MATCH_PARENT);
        autocompletetexteditor.setDropDownAnchor(R.id.address_progress_text);
        autocompletetexteditor.setDropDownBackgroundResource(R.drawable.white);
        autocompletetexteditor.setDrawingCacheBackgroundColor(2130838219);
        autocompletetexteditor.setCursorVisible(true);
        ((SuggestionAdapter) autocompletetexteditor.getAdapter())
                .setListener(new SuggestionListener(this));
        autocompletetexteditor
                .setOnItemClickListener(new SuggestionItemClickListener(this, autocompletetexteditor));
        autocompletetexteditor
                .setOnClickListener(new AddressEditorClickListener(this));
        autocompletetexteditor.setOnFocusChangeListener(new AddressFocusListener(this));
        autocompletetexteditor.setOnKeyListener(new AddressKeyListener(this));
        // The watcher is kept in a field so that setUrl can remove and re-add this same instance
        // around its programmatic text changes.
        urlWatcher = new AddressTextWatcher(this, autocompletetexteditor);
        autocompletetexteditor.addTextChangedListener(urlWatcher);
        progressTextView.setTextView(autocompletetexteditor);
        refreshIcon = (ImageView) findViewById(R.id.address_refresh_button);
        refreshIcon.setOnClickListener(new RefreshIconClickListener(this));
        menuIcon = (ImageView) findViewById(R.id.address_menu_button);
        menuIcon.setOnClickListener(new AddressMenuClickListener(this));
        engineIcon = (ImageView) View.inflate(context, R.layout.address_panel_search, null);
        engineIcon.setOnClickListener(new EngineIconClickListener(this));
        clearButton = new ImageView(getContext());
        clearButton.setContentDescription(getResources().getString(R.string.addr_clear));
        clearButton.setBackgroundResource(R.drawable.search_back_delete);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClearButtonClickListener(this));
        readModeButton = new ImageView(getContext());
        readModeButton.setContentDescription(getResources().getString(
                R.string.addr_read_mode));
        readModeButton.setBackgroundResource(R.drawable.addr_readmode_bg);
        readModeButton.setVisibility(View.GONE);
        readModeButton.setOnClickListener(new ReadModeButtonClickListener(this));
        qrScanButton = new ImageView(getContext());
        qrScanButton.setContentDescription(getResources().getString(
                R.string.addr_qr_scan));
        qrScanButton.setPadding(25, 5, 5, 5);
        qrScanButton.setImageResource(R.drawable.qr_code_scan);
        qrScanButton.setVisibility(View.GONE);
        qrScanButton.setOnClickListener(new QrScanButtonClickListener(this));
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.address_panel_search_engine_width), getResources().getDimensionPixelSize(R.dimen.address_panel_search_engine_height));
        // Index 0 puts the engine icon before the editor; the clear, scan and read-mode buttons
        // are appended after it in that order.
        progressTextView.addView(engineIcon, 0, layoutparams);
        progressTextView.addView(clearButton);
        progressTextView.addView(qrScanButton);
        android.widget.LinearLayout.LayoutParams layoutparams1 = new android.widget.LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.address_panel_readmode_width), getResources().getDimensionPixelSize(R.dimen.address_panel_readmode_height));
        progressTextView.addView(readModeButton, layoutparams1);
        AppBroadcaster.getInstance().register("com.mx.action.skin.changed", this);
        // Skin is applied after the icons exist because applySkin dereferences refreshIcon and
        // menuIcon.
        applySkin();
        SearchEngineManager.getInstanceWithPrefix().setContext(context);
        uiHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    final void notifyTextChanged(Editable editable) {
        AddressPanelCallback callback = getListener();
        if (callback != null) {
            callback.onUrlTextChanged(editable);
        }
    }

    /**
     * selectEngine returns the new engine's icon, and a null result leaves the old icon showing.
     */
    final void onSearchEngineChanged(MenuItem event) {
        Drawable drawable = SearchEngineManager.getInstanceWithPrefix().selectEngine(event.getId());
        if (drawable != null) {
            engineIcon.setImageDrawable(drawable);
        }
        SearchEngineManager.getInstanceWithPrefix();
        SearchEngineManager.markChangeState();
        // Run the typed text again with the newly selected engine
        if (isSearchText && !TextUtils.isEmpty(progressTextView.getTextView().getText())
                && (event.getId() != currentEngineIcon || justSubmitted)) {
            submitUrl();
        }
    }

    static void recordAddressMenuClick() {
        StatisticsManager.getInstance().recordUiButton(2, 8);
    }

    final void resetEngineIcon() {
        setEngineIcon(-1);
    }

    /**
     * The function menu always gets cloud_func_menu; the extra menu is added only when the
     * environment flag is on and the package name matches, and add-on items registered under
     * "c_menu_addr" come last.
     */
    final void initAddressMenu() {
        addrMenu = new AddressMenuView(this, this, (int) getContext().getResources().getDimension(R.dimen.addr_function_context_menu_width));
        menuInflater.inflate(R.xml.cloud_func_menu, addrMenu);
        if (AppEnvironment.extraMenuEnabled && context.getPackageName().equals("com.mx.garralia")) {
            menuInflater.inflate(R.xml.cloud_wechat_menu, addrMenu);
        }
        AddonMenuHelper.addMenuItems(addrMenu, "c_menu_addr");
    }

    /**
     * Always returns true. The flag makes the next engine change resubmit the text even when the
     * same engine is picked, and setUrl clears it again.
     */
    final boolean markJustSubmitted() {
        justSubmitted = true;
        return true;
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        // Skin changes restyle the panel, and a resource download rebuilds the engine cache.
        if (intent.getAction().equals("com.mx.action.skin.changed")) {
            applySkin();
            DebugLog.trace();
        } else if (intent.getAction().equals("com.mx.garralia.RES_DOWNLOAD")) {
            DebugLog.trace();
            loadSearchEngines();
        }
    }

    /**
     * A null argument means use the editor's current text; empty text shows the scan button, non-empty
     * shows the clear button.
     */
    void updateClearButton(CharSequence charsequence) {
        // A null argument means the editor's current text is used.
        CharSequence text = charsequence == null ? progressTextView
                .getTextView().getText() : charsequence;
        if (text.length() == 0) {
            clearButton.setVisibility(View.GONE);
            qrScanButton.setVisibility(View.VISIBLE);
        } else {
            qrScanButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty text only shows a toast: nothing is opened and nothing is recorded. The keyboard is
     * hidden only when a callback is still alive, but the event is recorded either way.
     */
    final void submitUrl() {
        String text = progressTextView.getTextView().getText().toString();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getContext(), getContext().getText(R.string.addr_empty_url), Toast.LENGTH_SHORT)
                    .show();
        } else {
            AddressPanelCallback callback = getListener();
            if (callback != null) {
                callback.openUrl(text, false);
                hideKeyboard();
            }
            StatisticsManager.getInstance().recordEvent(1, text);
        }
    }

    /**
     * The first call creates the menu and starts the delayed engine load. Every call clears the
     * items and binds them again, so the menu reflects the current engine list.
     */
    public final void showEngineMenu() {
        StatisticsReporter.getInstance().record("btn_select_search_engine");
        if (engineMenu == null) {
            initEngineMenu();
            loadSearchEngines();
        }
        engineMenu.clearItems();
        bindEngineMenu();
        int ai[] = new int[2];
        engineIcon.getLocationInWindow(ai);
        // The menu's top edge sits at the icon's bottom, raised by the hold-back dimension; an
        // icon at y=100 with height 40 and a hold-back of 8 gives y=132.
        engineMenu.showAt(51, ai[0], ai[1] + engineIcon.getHeight() - (int) getResources().getDimension(R.dimen.address_panel_search_hold_back));
        StatisticsManager.getInstance().recordUiButton(2, 2);
    }

    final AddressPanelCallback getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    @Override
    protected void onLayout(boolean flag, int i, int j, int k, int l) {
        super.onLayout(flag, i, j, k, l);
        // On a changed layout while visible, the dropdown is pushed down by the gap between the
        // panel's bottom and its anchor's bottom, so it opens below the whole panel. A panel
        // bottom of 120 and an anchor bottom of 104 give an offset of 16.
        if (flag && getVisibility() == View.VISIBLE) {
            TextView textview = progressTextView.getTextView();
            if (textview instanceof AutoCompleteTextEditor) {
                AutoCompleteTextEditor autocompletetexteditor = (AutoCompleteTextEditor) textview;
                Rect rect = new Rect();
                Rect rect1 = new Rect();
                getGlobalVisibleRect(rect);
                progressTextView.getGlobalVisibleRect(rect1);
                autocompletetexteditor.setDropDownVerticalOffset(rect.bottom - rect1.bottom);
            }
        }
    }

    public final void setUrl(CharSequence charsequence) {
        String message = "set url:" + charsequence;
        DebugLog.info();
        TextView textview = progressTextView.getTextView();
        textview.removeTextChangedListener(urlWatcher);
        // isSearchText is true here when the bar shows free text or a search term, and false for
        // real pages and internal mx: addresses.
        if (TextUtils.isEmpty(charsequence)) {
            engineIcon.setVisibility(View.VISIBLE);
            setFavicon(null);
            textview.setText("");
            setEngineIcon(-1);
            isSearchText = true;
        } else if (charsequence.toString().startsWith(
                "https://cloudtabs.example/")
                || charsequence.toString().equals(
                "mx://cloudtab")) {
            clearButton.setVisibility(View.GONE);
            engineIcon.setVisibility(View.GONE);
            textview.setText("mx://cloudtab");
            isSearchText = false;
        } else if (charsequence.toString().startsWith("mx:")) {
            textview.setText(charsequence);
            setFavicon(null);
            engineIcon.setVisibility(View.VISIBLE);
            isSearchText = false;
        } else if (Md5Utils.URL_PATTERN.matcher(charsequence).matches()
                || Md5Utils.WEB_URL_PATTERN.matcher(charsequence).matches()) {
            SearchEngineInfo searchengine = matchSearchEngine(charsequence.toString());
            if (searchengine != null && searchengine.matched) {
                textview.setText(searchengine.query);
                setEngineIcon(searchengine.engineId);
                engineIcon.setVisibility(View.VISIBLE);
                isSearchText = true;
                setFavicon(null);
            } else {
                clearButton.setVisibility(View.GONE);
                engineIcon.setVisibility(View.GONE);
                textview.setText(charsequence);
                isSearchText = false;
            }
        } else {
            engineIcon.setVisibility(View.VISIBLE);
            setFavicon(null);
            textview.setText(charsequence);
            setEngineIcon(-1);
            isSearchText = true;
        }
        textview.addTextChangedListener(urlWatcher);
        DebugLog.debug();
        // Visibility here follows the argument, not the displayed text: any non-empty argument
        // ends with the clear button visible and the scan button gone.
        updateClearButton(charsequence);
        justSubmitted = false;
    }

    public final void setHint(CharSequence charsequence) {
        progressTextView.getTextView().setHint(charsequence);
    }

    /**
     * With a maximum of 100, a value of 40 enters state 1 once and draws 40%. A value of 100 or
     * more sets state 2 and returns, leaving the bar at the 0 that setState wrote. Zero or less
     * also sets state 2, then stores the value itself.
     */
    public final void setProgress(int i) {
        String message = "setProgress=" + i;
        DebugLog.debug();
        if (i <= 0) {
            setState(2);
        } else if (i >= progressTextView.getMaxProgress()) {
            setState(2);
            return;
        } else if (state != 1) {
            setState(1);
        }
        progressTextView.setProgress(i);
    }

    /**
     * Only the left compound drawable is replaced; the others, including the loading animation on
     * the right, are kept. A null bitmap removes the favicon.
     */
    public final void setFavicon(Bitmap bitmap) {
        TextView textview = progressTextView.getTextView();
        Drawable adrawable[] = textview.getCompoundDrawables();
        Drawable drawable = (bitmap == null) ? null : new BitmapDrawable(bitmap);
        adrawable[0] = drawable;
        textview.setCompoundDrawablesWithIntrinsicBounds(adrawable[0], adrawable[1], adrawable[2], adrawable[3]);
    }

    public final void setReadModeVisible(boolean flag) {
        if (flag) {
            readModeButton.setVisibility(View.VISIBLE);
        } else {
            readModeButton.setVisibility(View.GONE);
        }
    }

    /**
     * States 0 and 2 are idle, 1 is loading; the value also becomes the refresh icon's drawable
     * level.
     */
    public final void setState(int i) {
        // The whole panel is made visible on every state change.
        setVisibility(View.VISIBLE);
        state = i;
        if (i == 2 || i == 0) {
            progressTextView.setProgress(0);
            progressTextView.stopLoading();
        } else if (i == 1) {
            progressTextView.setProgress(0);
            // While loading, real pages lose the clear and engine buttons, but search text keeps
            // them.
            if (!isSearchText) {
                clearButton.setVisibility(View.GONE);
                engineIcon.setVisibility(View.GONE);
            }
            progressTextView.startLoading();
        }
        String message = "set state=" + i;
        DebugLog.debug();
        // The state number doubles as the refresh drawable's level, so the icon's image switches
        // with the state.
        refreshIcon.getDrawable().setLevel(i);
    }

    public final int getState() {
        return state;
    }

    public final void hideInput() {
        hideKeyboard();
    }

    /**
     * "input_method" is the input method service name, the same value as
     * Context.INPUT_METHOD_SERVICE.
     */
    final void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService("input_method"))
                .hideSoftInputFromWindow(progressTextView.getTextView().getWindowToken(), 0);
    }

    private void applySkin() {
        // Level 2 (idle) is the fallback when refreshIcon has no drawable yet.
        int i = 2;
        // On "tablet10" devices the panel background is not replaced from the skin.
        if (!AppEnvironment.deviceType.equals("tablet10")) {
            setBackgroundDrawable(ResourceManager.getInstance().getDrawable(
                    R.drawable.addr_panel_bg));
        }
        progressTextView.setBackgroundDrawable(ResourceManager
                .getInstance().getDrawable(R.drawable.addr_input_bg));
        if (refreshIcon != null && refreshIcon.getDrawable() != null) {
            i = refreshIcon.getDrawable().getLevel();
        }
        refreshIcon.setImageDrawable(ResourceManager.getInstance().getDrawable(
                R.drawable.addr_refresh_change));
        // The old level is carried over so a skin change keeps the refresh or stop state that is showing.
        refreshIcon.getDrawable().setLevel(i);
        refreshIcon.setBackgroundDrawable(ResourceManager
                .getInstance().getDrawable(R.drawable.addr_btn_bg));
        // The menu icon's image always comes from app resources rather than from the skin; on
        // non-tablet devices only its background follows the skin.
        if (AppEnvironment.deviceType.equals("tablet10")) {
            menuIcon.setImageDrawable(getContext().getResources()
                    .getDrawable(R.drawable.addr_function_bg));
            menuIcon.setBackgroundResource(R.drawable.addr_btn_function_bg);
        } else {
            menuIcon.setImageDrawable(getContext().getResources()
                    .getDrawable(R.drawable.fav_menu_icon_send_to_device));
            menuIcon.setBackgroundDrawable(ResourceManager
                    .getInstance().getDrawable(R.drawable.addr_btn_bg));
        }
    }

    /**
     * The menu is bound here and then cleared and bound again by showEngineMenu. The engine icon
     * takes the current engine's icon if one is available.
     */
    final void initEngineMenu() {
        engineMenu = new AddressResultView(
                this, this, (int) getContext().getResources()
                .getDimension(R.dimen.addr_context_menu_width));
        bindEngineMenu();
        Drawable drawable = SearchEngineManager.getInstanceWithPrefix()
                .getCurrentIcon();
        if (drawable != null) {
            engineIcon.setImageDrawable(drawable);
        }
    }

    private void bindEngineMenu() {
        SearchEngineManager.getInstanceWithPrefix().loadEngines(
                getContext(), engineMenu);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Open menus are dismissed on a configuration change rather than moved to a new position.
        if (addrMenu != null && addrMenu.isShowing()) {
            addrMenu.dismiss();
        }
        if (engineMenu != null && engineMenu.isShowing()) {
            engineMenu.dismiss();
        }
    }

    final void loadSearchEngines() {
        // The cache is static, so clearing it empties it for every panel, and matchSearchEngine
        // returns null until the parser's callback refills it. The "null" key is seeded with an
        // empty entry first.
        searchEngineCache.clear();
        SearchEngineInfo searchengine = new SearchEngineInfo(this, "null", "");
        searchEngineCache.put("null", searchengine);
        SearchEngineParser parser = new SearchEngineParser(new SearchEngineLoadCallback(this));
        CoreHelper.getInstance();
        // Parsing is posted to run one second later through CoreHelper.
        CoreHelper.postDelayed(new SearchEngineLoader(this, parser), 1000L);
    }

    private void setEngineIcon(int i) {
        Drawable drawable;
        // -1 means the current engine's icon, -2 the unknown-engine icon, and any other id goes
        // through selectEngine. A null result falls back to the current icon, but
        // currentEngineIcon still records the requested id.
        if (i == -1) {
            drawable = SearchEngineManager.getInstanceWithPrefix()
                    .getCurrentIcon();
        } else if (i == -2) {
            drawable = context.getResources().getDrawable(
                    R.drawable.search_view_icon_unknow);
        } else {
            drawable = SearchEngineManager.getInstanceWithPrefix()
                    .selectEngine(i);
        }
        if (drawable == null) {
            drawable = SearchEngineManager.getInstanceWithPrefix()
                    .getCurrentIcon();
        }
        currentEngineIcon = i;
        engineIcon.setImageDrawable(drawable);
    }

    /**
     * The host must exist, belong to the current engine, and have a cache entry under its
     * lower-cased name; otherwise the result is null. The returned object is the shared cache
     * entry itself, and its query and matched fields are overwritten here.
     */
    private static SearchEngineInfo matchSearchEngine(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        if (!SearchEngineManager.getInstanceWithPrefix().isCurrentEngineHost(host)) {
            return null;
        }
        String key = host.toLowerCase(Locale.ENGLISH);
        SearchEngineInfo searchengine = searchEngineCache.get(key);
        if (searchengine == null) {
            return null;
        }
        // The flag is reset first because the entry is shared and may still hold a match from an
        // earlier URL.
        searchengine.matched = false;
        HashMap hashmap = new HashMap();
        int queryStart = url.indexOf('?');
        // A URL without '?' parses an empty query string. For "q=cats&page=2" with query keys
        // ["q"], the query becomes "cats".
        NetworkUtils.parseQueryString(queryStart >= 0 ? url.substring(queryStart + 1) : "", hashmap);
        String queryKeys[] = searchengine.getQueryKeys();
        int keyCount = queryKeys.length;
        int k = 0;
        // Keys are tried in the engine's order, and the first one present wins.
        do {
            if (k >= keyCount) {
                break;
            }
            String queryKey = queryKeys[k];
            if (hashmap.containsKey(queryKey)) {
                searchengine.query = (String) hashmap.get(queryKey);
                searchengine.matched = true;
                break;
            }
            k++;
        } while (true);
        // Wikipedia pages carry the search term as the last path segment
        if (!searchengine.matched) {
            String pathQuery = null;
            String pageHost = uri.getHost();
            if (pageHost != null) {
                String lowerHost = pageHost.toLowerCase(Locale.ENGLISH);
                // For the listed hosts, a path of /wiki/Cat has segments [wiki, Cat], so the query
                // becomes "Cat".
                if (lowerHost.equalsIgnoreCase("en.m.wikipedia.org")
                        || lowerHost.equalsIgnoreCase("JA.wikipedia.org")
                        || lowerHost.equalsIgnoreCase("zh.m.wikipedia.org")) {
                    List list = uri.getPathSegments();
                    String segmentsMessage = "segments  :  " + list;
                    DebugLog.debug();
                    // A bare host has no path segments, and so no query.
                    String firstSegment = list.isEmpty() ? "" : (String) list.get(0);
                    if (firstSegment.equalsIgnoreCase("wiki")) {
                        pathQuery = (String) list.get(list.size() - 1);
                    }
                }
            }
            if (!TextUtils.isEmpty(pathQuery)) {
                searchengine.query = pathQuery;
                searchengine.matched = true;
            }
        }
        if (searchengine.matched) {
            return searchengine;
        }
        return null;
    }

    /**
     * Shared by all instances and keyed by lower-cased host, with the "null" entry seeded by
     * loadSearchEngines.
     */
    static HashMap<String, SearchEngineInfo> searchEngineCache = new HashMap();
    /**
     * True when the bar shows search text rather than a page address; it decides whether loading
     * hides the engine and clear buttons, and whether an engine change resubmits.
     */
    public boolean isSearchText = false;
    ViewController listener;
    private WeakReference<AddressPanelCallback> listenerRef;
    private TextWatcher urlWatcher;
    ProgressTextView progressTextView;
    Context context;
    ImageView engineIcon;
    ImageView readModeButton;
    private ImageView refreshIcon;
    private ImageView menuIcon;
    private ImageView clearButton;
    private ImageView qrScanButton;
    MxPopupMenu addrMenu;
    MxPopupMenu engineMenu;
    MxMenuInflater menuInflater;
    /**
     * The id last passed to setEngineIcon: -1 for the current engine, -2 for unknown, otherwise an
     * engine id.
     */
    int currentEngineIcon;
    boolean justSubmitted;
    /**
     * 0 or 2 when idle, 1 while loading, as set by setState.
     */
    int state;
    public Handler uiHandler;

}
