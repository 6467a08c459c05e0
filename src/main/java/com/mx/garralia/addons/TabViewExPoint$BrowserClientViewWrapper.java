/*
 * Keeps the add-on's view in tabView and forwards title, stop, navigation, activation and key
 * calls to it by method name. The back and forward checks fall back to the parent when the add-on
 * answers false or fails. The constructor registers for TAB_VIEW_STATUS_UPDATE broadcasts and
 * destroy unregisters, so a wrapper keeps receiving them until destroyed. saveState records the
 * title, package and class name; restore rebuilds the view from these in the add-on's package
 * context.
 */
package com.mx.garralia.addons;

import java.lang.reflect.Constructor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabInfo;
import com.mx.core.AppBroadcaster;
import com.mx.core.MxActivity;
import com.mx.core.Skinnable;
import com.mx.util.Reflect;
import com.mx.util.ReflectException;

/**
 * Hosts a tab view supplied by an add-on package. Calls are forwarded to that view
 * via reflection; when a call fails, the default client view behaviour is used.
 */
public class TabViewExPoint$BrowserClientViewWrapper extends MxBrowserClientView implements Skinnable {
	private View tabView = null;
	String title= null;
		

	public TabViewExPoint$BrowserClientViewWrapper(MxActivity<?> activity,
			View tabView, String title, TabInfo tabInfo) {
		super(activity, tabInfo, 0);

		this.title = title;
		
		// The two-argument constructor passes a null view, leaving the wrapper empty until restore
		// supplies one.
		if (tabView != null) {
			this.tabView = tabView;
        	addView(tabView);
		}
		
		AppBroadcaster.getInstance().registerReceiver("com.mx.intent.broadcast.TAB_VIEW_STATUS_UPDATE", this);		
	}
	
	public TabViewExPoint$BrowserClientViewWrapper(MxActivity<?> activity, TabInfo tabInfo) {
    	this(activity,null,null,tabInfo);
    }

	/**
	 * URLs are ignored, because the content comes only from tabView.
	 */
	@Override
    protected void doLoadUrl(String url) {
    	
    }
	
	@Override
    public String getTitle() {
		if (tabView != null) {
			try {
	        	// The fetched title is cached in the field, so saveState stores the last value
	        	// read. The previous title is kept if the call fails.
	        	title = (String) Reflect.invokeMethod(tabView, "getTitle", null, null);
	        } catch (ReflectException e) {
	        	e.printStackTrace();
	        }
		}
		
        return title;
    }

	@Override
	public void stopLoading() {
		// The parent's stopLoading runs only when the reflective call fails. With no tabView,
		// nothing happens; onActive and onDeActive follow the same pattern.
		if (tabView != null) {
			try {
				Reflect.invokeMethod(tabView, "stopLoading", null, null);
			} catch (ReflectException e) {
				e.printStackTrace();
				super.stopLoading();
			}
		}
	}
	
	@Override
    public boolean canForward() {
    	// A true answer from the add-on is used as is. A false or failed answer defers to the
    	// parent.
    	boolean remote = canGoForwardRemotely();
    	if (!remote) {
    		return super.canForward();
    	}
    	return remote;
    }

    private boolean canGoForwardRemotely() {
    	boolean canForward = false;
    	if (tabView != null) {
    		try {
        		canForward = (Boolean) Reflect.invokeMethod(tabView, "canForward", null, null);
        	}catch (ReflectException e) {
        		e.printStackTrace();
        	}
    	}
    	
    	return canForward;
    }
    
    private boolean canGoBackRemotely() {
    	boolean canGoback = false;
    	if (tabView != null) {
    		try {
        		canGoback = (Boolean) Reflect.invokeMethod(tabView, "canGoBack", null, null);
        	}catch (ReflectException e) {
        		e.printStackTrace();
        	}
    	}
    	
    	return canGoback;
    }
    
    @Override
    public boolean canGoBack() {
    	boolean remote = canGoBackRemotely();
    	if (!remote) {
    		return super.canGoBack();
    	}
    	return remote;
    }

	@Override
    public void onActive() {
		if (tabView != null) {
			try {
				Reflect.invokeMethod(tabView, "onActive", null, null);
			} catch (ReflectException e) {
				e.printStackTrace();
				super.onActive();
			}
		}
    }

	@Override
    public void onDeActive() {
		if (tabView != null) {
			try {
				Reflect.invokeMethod(tabView, "onDeActive", null, null);
			} catch (ReflectException e) {
				e.printStackTrace();
				super.onDeActive();
			}
		}
    }

	@Override
    public void goBack() {
		// Unlike canGoBack, which simply reports false, this throws when no view is loaded.
		if (tabView == null)
	    	throw new IllegalStateException("make sure tab view implement has loaded");

		try {
			// The parent's goBack runs when the add-on cannot go back or the reflective call
			// fails.
			if (canGoBackRemotely()) {
				Reflect.invokeMethod(tabView, "goBack", null, null);
        	}else {
            	super.goBack();
            }
        }catch (ReflectException e) {
        	e.printStackTrace();
        	super.goBack();
        }
	}

	@Override
    public void goForward() {
		if (tabView == null)
	    	throw new IllegalStateException("make sure tab view implement has loaded");
	
		try {
			if (canGoForwardRemotely()) {
				Reflect.invokeMethod(tabView, "goForward", null, null);
        	}else {
            	super.goForward();
            }
        }catch (ReflectException e) {
        	e.printStackTrace();
        	super.goForward();
        }
	}

	@Override
	public void destroy() {
		super.destroy();
    	AppBroadcaster.getInstance().unregisterReceiver(this);
	}	

	@Override
	public void saveState(Bundle state) {
		super.saveState(state);
		// Nothing is saved without tabView, so a later restore reads null names and fails.
		if (tabView != null) {
			state.putString("title", title);
			// After a restore, the view's context is the add-on package context, so this yields
			// the add-on's package name.
			state.putString("pkg_name", tabView.getContext().getPackageName());
			state.putString("view_name", tabView.getClass().getName());
		}
	}
	
	@Override
	public boolean restore(Bundle state) {
		super.restore(state);
		title = state.getString("title");
		String pkgName = state.getString("pkg_name");
		String viewName = state.getString("view_name");

		// A null view means creation failed. Restore then returns false, although the title has
		// already been set.
		View view = createRemoteView(pkgName, viewName);
		if (view != null) {
			this.tabView = view;
			addView(view);
			return true;
		}
		return false;
	}
	
	private View createRemoteView(String pkgName, String viewName) {
		View v = null;
		try{
			// CONTEXT_INCLUDE_CODE lets this context's class loader load the add-on package's
			// classes.
			Context packageContext = this.getContext().createPackageContext(
					pkgName,
					Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);	
			ClassLoader classLoader = packageContext.getClassLoader();
			Class<?> viewClass = classLoader.loadClass(viewName);
			// The view class must have a public constructor taking only a Context. Any failure is
			// logged and yields null.
			Constructor<?> constructor = viewClass.getConstructor(new Class[] {Context.class});
			v = (View) constructor.newInstance(packageContext);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a view is present, key events go only to it, and its result is returned.
		if (tabView != null)
			return tabView.onKeyDown(keyCode, event);
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("com.mx.intent.broadcast.TAB_VIEW_STATUS_UPDATE")) {
			String event = intent.getStringExtra("event");
			
			// Without an event, the intent is treated as a progress update. A progress of 0, which
			// is also the default, is ignored.
			if (!TextUtils.isEmpty(event)) {
				if (event.equals("start")) {
					getClientViewListener().onPageStarted(getUrl(), null, false);
				}else if (event.equals("finish")) {
					getClientViewListener().onPageFinished(this, getUrl(), false);
				}else if (event.equals("view_change")) {
					// A view change is acted on only while this tab is active.
					if (isActive()) {
						getActivity().onClientViewActivated(this);
						updateToolbarStatus();
					}
    			}
			}else {
				int progress = intent.getIntExtra("progress", 0);
    			if (progress != 0) {
    				getClientViewListener().onProgressChanged(progress, false);
    			}
			}
			
		}
	}
}
