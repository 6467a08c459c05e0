/*
 * Hosts the active tab page inside a FrameLayout container and manages a dimming cover layer over
 * the main frame. The cover is a LinearLayout with id 100, created lazily under R.id.layer_linear
 * and starting invisible. showLayer makes it visible; dismissLayer fades it with an AlphaAnimation
 * and posts HideLayerTask to hide it once the duration has passed. The _animating flag, shared
 * with HideLayerTask, blocks a second fade while one is running. Skin-change broadcasts reload the
 * background and trigger a short fade.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mx.garralia.addons.Addon;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.AppBroadcaster;
import com.mx.core.LayoutDefaults;
import com.mx.core.PageHost;
import com.mx.core.ResourceManager;
import com.mx.core.Skinnable;
import com.mx.core.TabPage;
import com.mx.util.DebugLog;
import com.mx.util.Reflect;

import java.util.Observable;
import java.util.Observer;

public final class OverlayLayer implements Skinnable, PageHost, Observer {

	
	Drawable background = null;

	FrameLayout container;
	
	/**
	 * Set by dismissLayer; cleared by HideLayerTask, or by showLayer when it leaves the layer as
	 * it is.
	 */
	boolean _animating = false;

	private MxBrowserActivity activity;

	/**
	 * Init
	 * @param activity the main activity.
	 */
	public OverlayLayer(MxBrowserActivity activity) {
		this.activity = activity;
		AppBroadcaster.getInstance().registerReceiver("com.mx.action.skin.changed", this);
		// Runs before container exists, so with a null intent it only loads the background; the
		// null check below covers this call.
		applySkin(null);
		container = new OverlayContainerView(this, this.activity);
	}

	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		if(intent.getAction().equals("com.mx.action.skin.changed")) {
			applySkin(intent);
		}
	}
	
	private void applySkin(Intent intent) {
		if(intent != null) {
			// With the cover enabled, a skin change shows the layer and then fades it from 0.8
			// alpha over 2000 ms.
			if (PreferenceManager2.getInstance().coverLayerEnabled) {
				showLayer();
				dismissLayer(2000, 0.8f);
			} else {
				dismissLayer(2000, 0.1f);
			}
		}
		background = ResourceManager.getInstance().getDrawable(R.drawable.bg_clear);
		
		if(container != null) {
			 container.invalidate();
		}
	}
	
	/**
	 * Set current active view.
	 * @param target the new active view.
	 */
	@Override
	public final void setActiveView(TabPage target) {
		
		final android.view.View targetView = container.getChildAt(0);
		
		// When the page's view is already the container's first child, it is only re-activated,
		// not re-added.
		if (targetView != null && targetView instanceof TabPage 
				&& target.getView() == ((TabPage)targetView).getView()) { //if the targetview is exist
			
			TabPage tabPage = (TabPage) targetView; 
			tabPage.onActive();
			tabPage.afterActive();

		} else {
			container.removeAllViews();
			View view = target.getView();
			// A view can have only one parent, so it is detached from its old parent first;
			// otherwise addView would throw.
			ViewParent parent = view.getParent();
			if (parent != null)
				((ViewGroup) parent).removeView(view);
			container.addView(view, LayoutDefaults.PARAMS);			
		}
		target.getView().requestFocus();
		ensureLayer();
	}

	/**
	 * Remove all children views.
	 */
	public final void clearViews() {
		DebugLog.debug();
		container.removeAllViews();
	}

	@Override
	public final View getView() {
		return this.container;
	}

	private void ensureLayer() {
		FrameLayout layerFrame = (FrameLayout) activity.getMainFrame().findViewById(R.id.layer_linear);
		// The id lookup prevents a second cover layer from being added on repeated calls.
		if (layerFrame.findViewById(100) == null) {
			LinearLayout layer = new LinearLayout(activity);
			layer.setBackgroundColor(activity.getResources().getColor(R.color.bg_cover));
			layer.setId(100);
			layerFrame.addView(layer, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			layer.setVisibility(View.INVISIBLE);
			DebugLog.debug();
		}
	}

	public final View getLayer() {
		ensureLayer();
		return activity.getMainFrame().findViewById(100);
	}

	public final void showLayer() {
		View layer = getLayer();
		if (layer != null) {
			if (PreferenceManager2.getInstance().coverLayerEnabled
					&& layer.getVisibility() != View.VISIBLE) {
				// A fade still in progress is cancelled through reflection before the layer is
				// shown again.
				if (layer.getAnimation() != null && _animating) {
					try {
						Reflect.invokeNoArgMethod(layer.getAnimation().getClass(),
								layer.getAnimation(), "cancel");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				layer.setVisibility(View.VISIBLE);
			} else {
				
				// When the layer is already visible or the cover is disabled, any pending hide is
				// dropped and the flag is cleared, so a later dismissLayer can start a new fade.
				handler.removeCallbacks(hideTask);
				
				_animating = false;

				DebugLog.debug();
			}
		}
	}

	public final void dismissLayer(long duration, float fromAlpha) {
		View layer = getLayer();
		// Nothing happens while a fade is running or when the layer is already invisible.
		if (layer != null && !_animating
				&& layer.getVisibility() != View.INVISIBLE) {
			if (PreferenceManager2.getInstance().coverLayerEnabled) {
				_animating = true;
				AlphaAnimation animation = new AlphaAnimation(fromAlpha, 0f);
				animation.setDuration(duration);
				layer.startAnimation(animation);
				
				// Removing first keeps at most one pending hide, timed to end with this animation.
				handler.removeCallbacks(hideTask);
				container.invalidate();
				handler.postDelayed(hideTask, duration);
				
				DebugLog.debug();
			}
		}
	}

	/**
	 * Bound to the Looper of the thread that creates this object, so hideTask runs on that thread.
	 */
	private Handler handler = new Handler();

	private Runnable hideTask = new HideLayerTask(this);

	@Override
	public final void update(Observable observable, Object data) {
		((Addon) data).getId().equals("");
	}

}
