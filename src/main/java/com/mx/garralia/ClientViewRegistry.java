package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mx.garralia.addons.AddonExPoint;
import com.mx.garralia.addons.AddonInstallerFactory;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.addons.AndroidAddon;
import com.mx.garralia.addons.TabViewExPoint;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.AppBroadcaster;
import com.mx.core.MxActivity;
import com.mx.core.Skinnable;
import com.mx.util.DebugLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public final class ClientViewRegistry implements Skinnable {
    /**
     * Passed as both constructor arguments of every reflected view and as the host of add-on
     * wrappers; set only by initialize.
     */
    private MxBrowserActivity activity;
    private String defaultViewClassName;

    /**
     * Ordered pattern table; order decides which entry wins, since lookup stops at the first
     * match. Null until initialize.
     */
    ArrayList<ClientViewEntry> entries;
    
    private static ClientViewRegistry instance = null;
    
    /**
     * Lazily creates the shared registry on first call; initialize goes through here, so later
     * getInstance callers see the populated instance.
     */
    public static ClientViewRegistry getInstance()
    {
        if (instance == null) {
            instance = new ClientViewRegistry();
        }
        return instance;
    }

    public ClientViewRegistry() {
    	entries = null;
    	defaultViewClassName = null;
    }
    
    /**
     * Appends without checking for duplicates, so an earlier entry with an overlapping pattern
     * shadows this one.
     */
    public final void registerClientView(String viewClass, String pattern) {
        ClientViewEntry data = new ClientViewEntry(this);
        data.viewClassName = viewClass;
        data.pattern = pattern;
        entries.add(data);
    }
    
    /**
     * Loads the class through the context's class loader and calls its public (MxActivity,
     * TabInfo) constructor, passing activity for both, so the view class must declare exactly that
     * constructor. Any lookup or constructor failure propagates to createClientView.
     */
    private View instantiateView(Context context, String viewClass) throws Exception
    {
        Class<?> viewType = context.getClassLoader().loadClass(viewClass);
        Constructor<?> constructor = viewType.getConstructor(MxActivity.class, TabInfo.class);
        return (View) constructor.newInstance(new Object[] { activity, activity });
    }

    /**
     * Returns the view for a URL: null when a non-empty URL matches no entry, and the default view
     * for a null or empty URL.
     */
    public final MxBrowserClientView createClientView(String url) {
        MxBrowserClientView clientView = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                ClientViewEntry data = null;
                for (int i = 0; i < entries.size(); i++) {
                    data = entries.get(i); 
                    if (url.startsWith(data.pattern) || url.matches(data.pattern)) {
                    	String message = "url=" + url + ",data=" + data;
                    	DebugLog.warn();
                    	break;
                    }
                    data = null;
                }
                
                if (data == null)
                    return null;
                
            	// A single-instance view created earlier is returned again for every later URL
            	// that lands on this entry.
            	if (data.cachedView != null) {
                    return data.cachedView;
	            }

	            if (data.addonPoint == null) {	            	
	            	clientView = (MxBrowserClientView) instantiateView(activity, data.viewClassName);
	            } else {
	                // Add-on entries get their view from the add-on itself, wrapped with the
	                // add-on's title so the result fits the MxBrowserClientView type.
	                AndroidAddon addon = (AndroidAddon)data.addonPoint.getAddon();
	                View view = addon.createView(data.addonPoint.getViewClassName());
	                
	                clientView = new com.mx.garralia.addons.TabViewExPoint$BrowserClientViewWrapper(activity, view, addon.getTitle(), activity);
	            }
	            
	            // Views that declare themselves single instance are cached on this entry and on
	            // every entry naming the same class.
	            if (clientView.mSingleInstance)
	            {
	                data.cachedView = clientView;
	                propagateCachedView(data);
	            }
	            return clientView;
            }
            // Reached only for null or empty URLs.
            clientView = (MxBrowserClientView) instantiateView(activity, defaultViewClassName);
        } catch (Exception ex) {
            ex.printStackTrace();
            // fall back to the default view
            if (defaultViewClassName != null && clientView == null) {
                try {
                    clientView = (MxBrowserClientView) instantiateView(activity, defaultViewClassName);
                } catch (Exception fallbackEx) {
                    if (AppEnvironment.getInstance().initialized) {
                        throw new IllegalArgumentException("cant create client view");
                    }
                    ex.printStackTrace();
                }
            }
        }
        return clientView;
    }
    
    private void propagateCachedView(ClientViewEntry data) {
        for (int i = 0; i < entries.size(); i++)
        {
            ClientViewEntry entry = entries.get(i);
            if (entry.viewClassName.equals(data.viewClassName))
            {
                entry.cachedView = data.cachedView;
            }
        }
    }

    /**
     * Only extension points keyed "main_view" that are TabViewExPoint become entries.
     */
    private void loadAddonViews() {
        ArrayList<AddonExPoint> lst = AddonManager.getInstance().getExPoints();
        for (int i = 0; i < lst.size(); i++) {
            AddonExPoint pt = lst.get(i);
            if (pt.getKey().equals("main_view")
                    && pt instanceof TabViewExPoint) {
                addAddonEntry((TabViewExPoint) pt);
            }
        }
    }
    
    /**
     * Skips points without a class name and any point whose pattern already exists. initialize
     * loads add-ons first, so an add-on pattern added there wins over the built-ins, while one
     * arriving later by broadcast is appended after them.
     */
    private void addAddonEntry(TabViewExPoint pt) {
        String className = pt.getViewClassName();
        if (!TextUtils.isEmpty(className)) {
            ClientViewEntry entry = new ClientViewEntry(this);
            entry.viewClassName = className;
            entry.pattern = pt.getUrlPattern();
            entry.addonPoint = pt;
            boolean exists = false;
            for (int i = 0; i < entries.size(); i++) {
                ClientViewEntry existing = entries.get(i);
                if (existing.pattern.equals(entry.pattern)) {
                    exists = true;
                    break;
                }
            }
            if (!exists)
                entries.add(entry);
        }
    }
    
    @Override
    public final void onReceiveAction(Context ctx, Intent intent)
    {
    	String pkg = null;
    	String action = intent.getAction();
    	// Both add-on actions carry the package name in the "package" extra.
    	if (action.equals("com.mx.garralia.addon.PACKAGE_ADDED") ||
    		action.equals("com.mx.garralia.addon.PACKAGE_REMOVED"))
    	{
    		pkg = intent.getStringExtra("package");
    	}
        if (action.equals("com.mx.garralia.addon.PACKAGE_ADDED"))
        {
        	// Unlike loadAddonViews, this path does not filter the added package's point by the
        	// "main_view" key.
        	AddonExPoint pt = AddonInstallerFactory.loadExPoint(pkg);
        	if (pt != null && pt instanceof TabViewExPoint)
        		addAddonEntry((TabViewExPoint) pt);
        }
        else if (action.equals("com.mx.garralia.addon.PACKAGE_REMOVED"))
        {
        	// Each outer pass rescans from the start and removes the first entry whose add-on
        	// belongs to the removed package; built-in entries have no addonPoint and are never
        	// touched.
        	for (int i = 0; i < entries.size(); i++)
        	{
        		ClientViewEntry addonEntry = null;
        		for (int j = 0; j < entries.size(); j++)
        		{
        			addonEntry = entries.get(j);
        			if (addonEntry.addonPoint != null && addonEntry.addonPoint.getAddon().getPackageName().equals(pkg))
        				break;
        			addonEntry = null;
        		}
        		if (addonEntry != null)
        			entries.remove(addonEntry);
        	}
        }
    }
    
    /**
     * Must run before createClientView. It binds the activity, creates the list, subscribes to
     * add-on broadcasts, then registers entries in priority order.
     */
    public static void initialize(MxBrowserActivity activity) {
        ClientViewRegistry reg = ClientViewRegistry.getInstance();
        reg.activity = activity;
        reg.entries = new ArrayList<ClientViewEntry>();
        AppBroadcaster.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", reg);
        AppBroadcaster.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", reg);
        reg.loadAddonViews();
        reg.registerClientView(PreferenceManager2.getInstance().getWebClientViewClass(), "^https?://.*");
        reg.registerClientView("com.mx.garralia.clientviews.MxDataWebClientView", "^data:.*");
        reg.registerClientView(PreferenceManager2.getInstance().getWebClientViewClass(), "^javascript:.*");
        reg.registerClientView(PreferenceManager2.getInstance().getWebClientViewClass(), "mx://cloudtab");
        reg.registerClientView("com.mx.garralia.clientviews.MxLocalWebClientView", "^((content)|(file))://.*");
        reg.registerClientView("com.mx.garralia.clientviews.BrowserClientViewIndex", "^mx://views$");
        reg.registerClientView("com.mx.garralia.navigation.MxHomeView", "mx://qd");
        reg.registerClientView("com.mx.garralia.history.MxHistoryClientView", "mx://his");
        reg.registerClientView("com.mx.garralia.addons.MxExistsAddonsClientView", "mx://addons/installed");
        reg.registerClientView("com.mx.garralia.addons.MxAddonsListClientView", "mx://addons/market");
        reg.registerClientView("com.mx.garralia.tabsync.MxSyncTabClientView", "mx://tab");
        reg.registerClientView("com.mx.garralia.clientviews.DesktopAPPClientView", "mx://apps");
        reg.registerClientView("com.mx.garralia.skin.skincenter.MxSkinCenterClientView", "mx://skin");
        reg.registerClientView("com.mx.garralia.skin.skincenter.MxSkinStoreClientView", "mx://skstore");
        reg.registerClientView("com.mx.garralia.navigation.reader.MxReaderQuickdialClientView", "mx://reader");
        String clsName;
        clsName = "com.mx.garralia.navigation.MxBrowserHomeView";
        // 7-inch tablets and phones get the reader news and subscribe pages and keep
        // MxBrowserHomeView; other non-phone devices use MxHomeViewTablet10 as the home view
        // instead.
        if (!AppEnvironment.getInstance().isPhone() && AppEnvironment.getInstance().isTablet7()) {
            reg.registerClientView("com.mx.garralia.navigation.reader.MxReaderChannelNewsClientView", "mx://news");
            reg.registerClientView("com.mx.garralia.navigation.reader.MxReaderSubscribeClientView", "mx://subscribe");
        } else if (!AppEnvironment.getInstance().isPhone()) {
            clsName = "com.mx.garralia.navigation.MxHomeViewTablet10";
        } else {
            reg.registerClientView("com.mx.garralia.navigation.reader.MxReaderChannelNewsClientView", "mx://news");
            reg.registerClientView("com.mx.garralia.navigation.reader.MxReaderSubscribeClientView", "mx://subscribe");
        }
        reg.registerClientView(clsName, "mx://home");
        reg.registerClientView(clsName, "mx://blank");
        reg.defaultViewClassName = clsName;
    }
    
}
