/*
 * Lets the user drag a grid item to a new slot. A touch-down records which item is under the
 * finger and where it was grabbed. A long press is handled by the DragStartListener set in
 * initView. While a drag is live, move and release events are posted to a Handler as DragMoveTask
 * and DropTask objects, which reach the static helpers here. Each move repositions a floating
 * ImageView held in the WindowManager and starts translate animations that slide the items between
 * the source and the hovered slot. animationTag and pendingTask hold a drop back while such an
 * animation has started, and endDrag resets positions and refreshes the adapter.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.mx.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

public class DragGridView extends GridView {

	/**
	 * Optional; every use checks it for null, and onDragMove only builds move animations when it
	 * is set.
	 */
	OnDropListener dropListener;

	WindowManager windowManager;
	WindowManager.LayoutParams windowParams;

	// the actual view that's being dragged
	ImageView dragView;
	boolean longPressed;
	/**
	 * Set by setDragActive, cleared by endDrag; isDragging reports it.
	 */
	boolean dragActive;
	
	// where was it originally, so we can determine the actual swapping
	// that takes place
	int dragSrcPosition;

	// where is it now?
	int dragPosition;

	// offset of the touch point from the center of the grabbed item
	int dragPointX;
	int dragPointY;

	/**
	 * Height of the grabbed item, taken on touch-down; onDragMove adds it to the floating view's
	 * top to get its bottom edge.
	 */
	int dragItemHeight;
	/**
	 * Last valid slot the drag hovered over, starting at the touched slot; getDropPosition falls
	 * back to it when a release lands in a gap between cells.
	 */
	int oldDropPosition;
	
	/**
	 * Set by dropItem and reset by cancelDrag.
	 */
	boolean dropped = false;

	// scales and fades the dropped item back in while moving it from the given screen point to its slot
	static Animation createDropAnimation(DragGridView view, float[] from, int position) {
		ScaleAnimation scale = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(0.8f, 1.0f);
		// Returns null when the target slot has no child on screen, so callers must check the
		// result.
		View child = view.getChildAt(position - view.getFirstVisiblePosition());
		AnimationSet set;
		if (child == null) {
			set = null;
		} else {
			int[] location = new int[2];
			child.getLocationOnScreen(location);
			// The translate starts at the offset from the child's screen position to the given
			// point and ends at 0, so the item appears to fly from that point into its slot; e.g.
			// from (400,300) with the child at (100,200) it starts shifted by (300,100).
			TranslateAnimation translate = new TranslateAnimation(from[0] - location[0], 0.0f, from[1] - location[1], 0.0f);
			set = new AnimationSet(true);
			set.addAnimation(scale);
			set.addAnimation(alpha);
			set.addAnimation(translate);
			set.setDuration(150);
			set.setFillAfter(true);
		}
		return set;
	}

	// centers the floating drag view on the given point of this view
	static void moveDragView(DragGridView view, float x, float y) {
		if (view.dragView != null) {
			int[] location = new int[2];
			view.getLocationInWindow(location);
			// x - dragPointX is where the grabbed item's center should be, and subtracting half
			// the window width gives the left edge; e.g. touch x=250, dragPointX=10 and width 120
			// put the left at location+180.
			view.windowParams.x = (int) (location[0] + x - view.dragPointX - view.windowParams.width / 2);
			view.windowParams.y = (int) (location[1] + y - view.dragPointY - view.windowParams.height / 2);
			view.windowManager.updateViewLayout(view.dragView, view.windowParams);
		}
	}

	// runs the drop right away unless a move animation is still running
	static void schedulePendingDrop(DragGridView view, int x, int y) {
		// A newer call replaces any task still waiting here.
		view.pendingTask = new PendingDropTask(view, x, y);
		// An empty tag means no move animation has been started, so the drop is posted now;
		// otherwise it stays in pendingTask until runPendingTask posts it.
		if (TextUtils.isEmpty(view.animationTag)) {
			view.runPendingTask();
		}
	}

	/**
	 * Turns drag mode on; the result is always true.
	 */
	static boolean setDragActive(DragGridView view) {
		view.dragActive = true;
		return true;
	}

	/**
	 * Maps a release point to a slot with pointToPosition first; a point outside every cell is
	 * judged against the child at index getChildCount()-2, and a point above the first child
	 * yields 0.
	 */
	static int getDropPosition(DragGridView view, int x, int y) {
		int position = 0;
		int pointPosition = view.pointToPosition(x, y);
		if (pointPosition == INVALID_POSITION) {
			int lastValidIndex = view.getChildCount() - 2;
			String logMsg = "getChildAt(lastValidPosition).getTop():" + view.getChildAt(lastValidIndex).getTop();
			DebugLog.d();
			if (y >= view.getChildAt(0).getTop()) {
				// Inside that cell's vertical band and not to its right, the point counts as a gap
				// and keeps oldDropPosition; below it or to its right it maps to adapter count
				// minus 2, e.g. 8 for 10 items.
				position = y <= view.getChildAt(lastValidIndex).getBottom()
						&& (y <= view.getChildAt(lastValidIndex).getTop() || x <= view.getChildAt(lastValidIndex).getRight())
						? view.oldDropPosition
						: view.getAdapter().getCount() - 2;
			}
		} else {
			position = pointPosition;
		}
		return position;
	}

	/**
	 * While the floating view lies wholly inside this grid's visible rectangle, this finds the
	 * hovered slot and animates the items between the source and it; otherwise it scrolls the
	 * grid.
	 */
	static void onDragMove(DragGridView view, float x, float y) {
		int topY = view.windowParams.y;
		int bottomY = view.dragItemHeight + topY;
		String logMsg = "==============onMove  topY=" + topY + "   bottomY= " + bottomY + "  bottomy=" + bottomY
				+ " height=" + view.getHeight();
		DebugLog.d();
		Rect visibleRect = new Rect();
		view.getGlobalVisibleRect(visibleRect);
		if (topY > visibleRect.top && bottomY < visibleRect.bottom) {
			int position = view.pointToPosition((int) x, (int) y);
			String posMsg = "onMove is working pos=" + position + "  mDragSrcPosition=" + view.dragSrcPosition
					+ "  mOldDropPosition=" + view.oldDropPosition;
			DebugLog.d();
			if (position != INVALID_POSITION) {
				view.dragPosition = position;
				if (view.dragPosition != view.dragSrcPosition) {
					view.oldDropPosition = view.dragPosition;
					if (view.dropListener != null) {
						// Moves are always computed from the original source slot, not from the
						// previous hover, so each call rebuilds the whole shift.
						ArrayList<ItemMove> moveList = view.getMoveList(view.dragSrcPosition, view.dragPosition);
						String listMsg = "onMove:  list=" + moveList;
						DebugLog.d();
						if (moveList != null) {
							for (int i = 0; i < moveList.size(); i++) {
								ItemMove itemMove = moveList.get(i);
								Animation animation = view.getMoveAnimation(itemMove);
								if (animation != null) {
									// Records the last started animation; a non-empty tag makes
									// schedulePendingDrop hold the drop back.
									view.animationTag = animation.toString();
									String flagMsg = "set animation flag=" + view.animationTag;
									DebugLog.v();
									animation.setAnimationListener(new MoveAnimationListener(view));
									View animateChild = view.getChildAt(itemMove.from - view.getFirstVisiblePosition());
									if (animateChild != null && animateChild.getVisibility() == View.VISIBLE) {
										animateChild.startAnimation(animation);
									}
								}
							}
						}
					}
				}
			}
		} else if (topY < visibleRect.top + view.dragView.getHeight()) {
			// Reached when the floating view is not wholly inside: near or past the top it scrolls
			// back one drag-view height over 500 ms, and the next branch scrolls forward near the
			// bottom.
			view.smoothScrollBy(-view.dragView.getHeight(), 500);
		} else if (bottomY > visibleRect.bottom - view.dragView.getHeight()) {
			view.smoothScrollBy(view.dragView.getHeight(), 500);
		}
	}

	/**
	 * Marks the drop done, discards any waiting pending task so it cannot run later, and tells the
	 * listener the drop ended.
	 */
	static void dropItem(DragGridView view) {
		view.dropped = true;
		view.pendingTask = null;
		if (view.dropListener != null) {
			view.dropListener.onDropEnd();
		}
	}

	// enlarges and fades the item that is picked up
	static Animation createPickUpAnimation(DragGridView view) {
		// Same scale and alpha as createDropAnimation in reverse, without a translate; fillAfter
		// false lets the item return to normal size when it ends, and the result is null when the
		// dragged slot is off screen.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.8f);
		View child = view.getChildAt(view.dragPosition - view.getFirstVisiblePosition());
		AnimationSet set;
		if (child == null) {
			set = null;
		} else {
			child.getLocationOnScreen(new int[2]);
			set = new AnimationSet(true);
			set.addAnimation(scale);
			set.addAnimation(alpha);
			set.setDuration(150);
			set.setFillAfter(false);
		}
		return set;
	}

	static void triggerPendingTask(DragGridView view) {
		view.runPendingTask();
	}

	static void notifyAdapterChanged(DragGridView view) {
		view.refreshAdapter();
	}

	/**
	 * Discards the waiting drop; always returns null.
	 */
	static Runnable clearPendingTask(DragGridView view) {
		view.pendingTask = null;
		return null;
	}

	// tells the listener where the drag begins
	static void notifyDragStarted(DragGridView view) {
		if (view.dropListener != null) {
			view.dropListener.onDragBegin(view.dragSrcPosition);
		}
	}

	public DragGridView(Context context) {
		super(context);
		initView();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Both constructors run this, so every instance has the WindowManager used for the floating
	 * view and the long-click listener.
	 */
	private void initView() {
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		
		this.setOnItemLongClickListener(new DragStartListener(this));
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			
			// Both positions start at the touched slot; empty space leaves them INVALID_POSITION,
			// which onTouchEvent treats as no drag.
			dragPosition = dragSrcPosition = pointToPosition(x, y);

			if (dragPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			
			oldDropPosition = dragPosition;

			// The grab point is the touch's offset from the item's center, e.g. touch x=150 on an
			// item with left 100 and width 80 gives 150-100-40 = 10; moveDragView subtracts it to
			// keep that spot under the finger.
			final int wantedX = x - getChildAt(dragPosition - getFirstVisiblePosition()).getLeft() - getChildAt(dragPosition - getFirstVisiblePosition()).getWidth() / 2;
			final int wantedY = y - getChildAt(dragPosition - getFirstVisiblePosition()).getTop() - getChildAt(dragPosition - getFirstVisiblePosition()).getHeight() / 2;
			dragPointX = wantedX;
			dragPointY = wantedY;
			String pointMsg = "onInterceptTouchEventACTION_DOWN : mDragPointX=" + dragPointX + "mDragPointY" + wantedY;
			DebugLog.d();
			dragItemHeight = getChildAt(dragPosition - getFirstVisiblePosition()).getHeight();

			String downMsg = "onInterceptTouchEventACTION_DOWN : x=" + x + " y=" + y + " mDownX=";
			DebugLog.d();
		}

		// The grid's own intercept decision is returned unchanged; this method only records drag
		// state.
		boolean ret = super.onInterceptTouchEvent(ev);
		String retMsg = "DragGridView onInterceptTouchEvent " + ev.getAction() + " super return = " + ret;
		DebugLog.v();
		
		return ret;
	}

	/**
	 * get all items that need to be moved
	 * @param start
	 * @param to
	 * @return
	 */
	final ArrayList<ItemMove> getMoveList(int start, int to){
		ArrayList<ItemMove> moveList = null;
		if(start == to){
			moveList = null;
		}
		else
		{
			moveList = new ArrayList<ItemMove>();
			// Dragging backward shifts each slot from to up to start-1 forward by one; dragging
			// forward shifts each slot from to down to start+1 back by one, e.g. start 2, to 5
			// gives 5->4, 4->3, 3->2. Hidden or off-screen children are left out, and equal
			// positions give null.
			if(start > to){
				for(int i = to; i < start; i++){
					View view = getChildAt(i - getFirstVisiblePosition());
					if(view != null 
					&& view.getVisibility() == View.VISIBLE)
						moveList.add(new ItemMove(this, i, i + 1));
				}
			}
			else
			{
				for(int i = to; i > start; i--){					
					View view = getChildAt(i - getFirstVisiblePosition());
					if(view != null 
					&& view.getVisibility() == View.VISIBLE)
						moveList.add(new ItemMove(this, i, i - 1));
				}
			}
		}
		
		return moveList;
	}
	
	/**
	 * Lists every visible child after start sliding back one slot, collected from the last visible
	 * slot down and then reversed; e.g. start 3 with last visible 6 gives 4->3, 5->4, 6->5. Unlike
	 * getMoveList this never returns null.
	 */
	private ArrayList<ItemMove> getMoveListWhenDelete(int start){
		ArrayList<ItemMove> moveList = new ArrayList<ItemMove>();
		int lastVisiblePos = getLastVisiblePosition();

		for (int i = lastVisiblePos; i > start; i--) {
			View view = getChildAt(i - getFirstVisiblePosition());
			if(view != null 
			&& view.getVisibility() == View.VISIBLE)
				moveList.add(new ItemMove(this, i, i - 1));
		}
		
		Collections.reverse(moveList);
		
		for(ItemMove item: moveList){
			String logMsg = "getMoveListWhenDeleteItem: " + "start: " + item.from + " to: " + item.to;
			DebugLog.d();
		}
		
		return moveList;
	}

	/**
	 * Tests children from last to first by hit rectangle and returns the adapter position of the
	 * first hit, so where rectangles overlap the later child wins; every caller in this class uses
	 * this version.
	 */
	@Override
	public int pointToPosition(int x, int y) {
		Rect frame = new Rect();
		
		for(int i = getChildCount() - 1 ; i >= 0 ; i -- ){
			getChildAt(i).getHitRect(frame);
			if(frame.contains(x, y))
				return (i + this.getFirstVisiblePosition());
		}
		
		return INVALID_POSITION;
	}
	
	/**
	 * Slides a child to the screen position of the target slot's child over 300 ms and, with
	 * fillAfter, leaves it drawn there; null if either child is off screen.
	 */
	private Animation getMoveAnimation(ItemMove itemMove) {
		TranslateAnimation ta = null;
		
		final View startChild = this.getChildAt(itemMove.from - this.getFirstVisiblePosition());
		final View toChild = this.getChildAt(itemMove.to - this.getFirstVisiblePosition());
		
		if (startChild != null && toChild != null) {
			int[] startPosX = new int[2];
			startChild.getLocationOnScreen(startPosX);
			int[] toPosX = new int[2];
			toChild.getLocationOnScreen(toPosX);

			String logMsg = "getMoveAnimation: " + "startChild: x--" + startPosX[0] + " y: " + startPosX[1] + "----toChild: x--" + toPosX[0] + " y: " + toPosX[1];
			DebugLog.d();

			// Only the end offsets are set (ABSOLUTE delta to the target slot). The start is
			// ABSOLUTE with value 0.
			ta = new TranslateAnimation(
					Animation.ABSOLUTE, 0, 
					Animation.ABSOLUTE, toPosX[0] - startPosX[0],
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, toPosX[1] - startPosX[1]);
			
			ta.setFillAfter(true);
			ta.setDuration(300);
			
		}
		
		return ta;
	}
	
	/**
	 * Takes an adapter position, not a child index. The child stays attached and is only hidden
	 * while its visible followers slide back one slot each with RemoveAnimationListener attached;
	 * with nothing to slide the adapter is refreshed at once.
	 */
	@Override
	public void removeViewAt(int index) {
		View removedChild = this.getChildAt(index - this.getFirstVisiblePosition());
		if (removedChild != null) {
			String logMsg = "removeViewAt " + "position=" + index + " lastFirstVisiblePos: "
					+ this.getLastVisiblePosition() + " count: " + this.getAdapter().getCount();
			DebugLog.d();
			
			removedChild.setVisibility(INVISIBLE);
			ArrayList<ItemMove> itemList = this.getMoveListWhenDelete(index);

			if (itemList.size() == 0) {
				this.refreshAdapter();
				return;
			}
			
			for(int i = 0 ; i < itemList.size(); i++){
				
				ItemMove itemMove = itemList.get(i);
				Animation ta = this.getMoveAnimation(itemMove);
				
				// The first pair without an on-screen child stops the loop, so later items do not
				// animate.
				if (ta == null) return;
				
				animationTag = ta.toString();
								
				ta.setAnimationListener(new RemoveAnimationListener(this));
	
				View animateChild = this.getChildAt(itemMove.from - this.getFirstVisiblePosition());
				if(animateChild != null 
				&& animateChild.getVisibility() == View.VISIBLE)
					animateChild.startAnimation(ta);
			}
		}
	}

	/**
	 * Set when a move or remove animation is started; schedulePendingDrop reads an empty string as
	 * no animation.
	 */
	String animationTag = "";
	/**
	 * Drop waiting for animations; set by schedulePendingDrop, cleared by dropItem and
	 * clearPendingTask.
	 */
	Runnable pendingTask = null;
	
	/**
	 * Bound to the thread that creates the view; move and drop tasks are posted here so they run
	 * after the current touch dispatch returns.
	 */
	private Handler handler = new Handler();

	/**
	 * A second pointer ends any drag. With a drag view over a valid slot, moves and releases
	 * become posted tasks and cancel ends the drag; otherwise GridView handles the event, with its
	 * ArrayIndexOutOfBoundsException swallowed. The event is always consumed.
	 */
	public boolean onTouchEvent(MotionEvent onTouchEvent) {
		if ((onTouchEvent.getPointerCount() >= 2)) {
			endDrag();
		} else if (dragView != null && dragPosition != INVALID_POSITION) {
			float x = onTouchEvent.getX();
			float y = onTouchEvent.getY();
			
			OutputRawPoint(onTouchEvent);
			
			switch (onTouchEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:	
				handler.post(new DragMoveTask(this, x, y));
				break;
			case MotionEvent.ACTION_UP:			
				handler.post(new DropTask(this, onTouchEvent.getX(), onTouchEvent.getY()));			
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
			default:
				break;				 
			}
		} else {
			DebugLog.w();
			try {
				super.onTouchEvent(onTouchEvent);
			} catch (ArrayIndexOutOfBoundsException e) {
				// ignored
			}
		}

		return true;
	}
	
	private void OutputRawPoint(MotionEvent onTouchEvent) {
		String mLogContent = "";		
		mLogContent += "onTouchEvent rawX=" + onTouchEvent.getRawX() + " rawY=" + onTouchEvent.getRawY() + " x=" + onTouchEvent.getX() + " y=" + onTouchEvent.getY();
		
		DebugLog.d();
	}
	
	/**
	 * Posts to this view's own queue, not to handler, and leaves pendingTask set; dropItem clears
	 * it.
	 */
	private void runPendingTask(){
		if(pendingTask != null)
			post(pendingTask);
	}
	
	/**
	 * Only a BaseAdapter can be told its data changed; other adapter types are left alone.
	 */
	private void refreshAdapter() {
		ListAdapter adapter = this.getAdapter();
		if (adapter != null && adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}			
	}

	/**
	 * Notifies onDropEnd whether or not a drop happened; the window removal is skipped once
	 * dragView is null.
	 */
	public final void cancelDrag() {
		DebugLog.w();
		if(dropListener != null)
			dropListener.onDropEnd();
		// The floating view leaves the window whether or not a drop has happened.
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}

		dropped = false;
	}
	
	/**
	 * After cancelDrag, clears drag mode and both positions so onTouchEvent stops treating events
	 * as a drag, then refreshes the adapter.
	 */
	public final void endDrag(){
		cancelDrag();
		dragActive = false;
		dragSrcPosition = INVALID_POSITION;
		dragPosition = INVALID_POSITION;
		refreshAdapter();
	}
	
	public final void setDropListener(OnDropListener l){
		dropListener = l;
	}
	
	public final boolean isDragging(){
		return dragActive;
	}
	
}
