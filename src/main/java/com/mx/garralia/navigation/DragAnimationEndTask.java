/*
 * Finishes a drag move when its animation ends. If the ended animation is the one the grid last
 * tagged, the drop listener gets the source and target positions, the grid's positions advance to
 * the target, drag state is cleared and any pending task is triggered.
 */
package com.mx.garralia.navigation;

import android.view.animation.Animation;

import com.mx.util.DebugLog;

final class DragAnimationEndTask implements Runnable {
	
	final Animation animation;
	final MoveAnimationListener listener;

	DragAnimationEndTask(MoveAnimationListener moveListener, Animation endedAnimation) {	
		listener = moveListener;
		animation = endedAnimation;
	}
	
	@Override
	public final void run() {
		StringBuilder sb = new StringBuilder();
		sb.append("onAnimationEnd").append(" mDragSrcPosition=").append(listener.gridView.dragSrcPosition).append(" mDropPosition=")
		.append(listener.gridView.dragPosition).append(",flag=").append(listener.gridView.animationTag).append(",this=")
		.append(animation.toString());
		
		DebugLog.info();

		// Matching on the animation's toString ignores the ends of older animations, so only the
		// latest move commits a drop.
		if (listener.gridView.animationTag.equalsIgnoreCase(animation.toString())){
			if (listener.gridView.dropListener != null){
				listener.gridView.dropListener.onDrop(listener.gridView.dragSrcPosition, listener.gridView.dragPosition);
				DebugLog.trace();
			}
			listener.gridView.dragSrcPosition = listener.gridView.oldDropPosition = listener.gridView.dragPosition;
			//重设默认资源值
			listener.gridView.animationTag = "";
			listener.gridView.longPressed = false;
			
			DragGridView.triggerPendingTask(listener.gridView);
		}
		
	}
}
