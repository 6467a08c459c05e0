/*
 * Posted by OverlayLayer when a fade starts; it hides the cover layer, clears the owner's
 * animating flag and repaints the container.
 */
package com.mx.garralia;

import android.view.View;

import com.mx.util.DebugLog;

final class HideLayerTask implements Runnable {

	final OverlayLayer owner;
	
	HideLayerTask(OverlayLayer owner) {
		this.owner = owner;
	}
	
	public final void run() {
		View layer = this.owner.getLayer();
		if (layer != null) {
			layer.setVisibility(View.INVISIBLE);
			DebugLog.debug();
		}
		
		this.owner._animating = false;
		this.owner.container.invalidate();
	}
}
