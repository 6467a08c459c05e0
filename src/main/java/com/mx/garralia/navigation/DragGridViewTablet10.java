/*
 * A long press, handled by the listener set in the two-argument constructor, starts a drag that
 * swaps two stored items. Touch-down records the grabbed slot, the grab point inside the item and
 * the shift between screen and view coordinates. Moves place a floating ImageView under the
 * finger, highlight the hovered item, scroll near the edges and, past touchSlop, dismiss the
 * popup. On release the target slot is resolved and, unless it is the source, out of range or
 * canDrop returns true, the two rows' position columns are swapped through NavigationHelper and
 * NavigationTracker is refreshed. DragCallback hears when the drag finishes.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mx.util.DebugLog;

public class DragGridViewTablet10 extends GridView {
	WindowManager windowManager;
	WindowManager.LayoutParams windowParams;
	// the actual view that's being dragged
	ImageView dragView;
	// where was it originally, so we can determine the actual swapping
	// that takes place
	private int dragSrcPosition;
	// where is it now?
	int dragPosition;

	// difference between raw screen coordinates and coordinates in this view
	private int offsetX;
	private int offsetY;

	/**
	 * Raw screen point of the last touch-down; moving more than touchSlop from it dismisses the
	 * popup.
	 */
	private int downRawX;
	private int downRawY;
	private DragTarget dropCallback;
	/**
	 * Slot currently shown as selected and pressed; it loses that state when the hover moves on.
	 */
	private int hoverPosition;
	private int itemHeight;
	
	private int targetPosition;	
	private int dragPointX; // at what offset inside the item did the user grab it
	private int dragPointY; // at what offset inside the item did the user grab it
	private DropChecker dropChecker;
	
	private String tag = "DragGridView";
	
	PopupMenuProvider popupProvider;
	PopupWindow popupWindow;
	
	/**
	 * 30 dp in pixels, e.g. 60 px at density 2; stays 0 with the one-argument constructor.
	 */
	private int touchSlop;
	
	/**
	 * Set by enableDrag and cleared on release; onTouchEvent only drags while it is set.
	 */
	boolean dragEnabled;

	/**
	 * Set on release while the popup is showing; the next touch is intercepted and only dismisses
	 * the popup, which clears this flag.
	 */
	private boolean dismissing = false;

	// replaces the floating drag view with one showing the given bitmap at the given screen position
	static void showDragView(DragGridViewTablet10 grid, Bitmap bitmap, int x, int y) {
		grid.removeDragView();
		grid.windowParams = new WindowManager.LayoutParams();
		grid.windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		grid.windowParams.x = x;
		grid.windowParams.y = y;
		grid.windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		grid.windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		grid.windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		grid.windowParams.format = PixelFormat.TRANSLUCENT;
		grid.windowParams.windowAnimations = 0;
		ImageView view = new ImageView(grid.getContext());
		view.setImageBitmap(bitmap);
		grid.windowManager = (WindowManager) grid.getContext().getSystemService(Context.WINDOW_SERVICE);
		grid.windowManager.addView(view, grid.windowParams);
		grid.dragView = view;
	}

	/**
	 * Turns drag mode on; the result is always true.
	 */
	static boolean enableDrag(DragGridViewTablet10 grid) {
		grid.dragEnabled = true;
		return true;
	}

	/**
	 * This constructor sets no long-click listener and leaves touchSlop at 0.
	 */
	public DragGridViewTablet10(Context context) {
		super(context);
	}

	public DragGridViewTablet10(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new TabletLongClickListener(this));
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		touchSlop =(int)(30 * dm.density);
	}

	/**
	 * While dismissing, every event is intercepted. A touch-down on an item records drag state and
	 * is intercepted so this grid's onTouchEvent gets the gesture; other cases follow GridView's
	 * own rule.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dismissing) return true;
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			downRawX = (int) ev.getRawX();
			downRawY = (int) ev.getRawY();
			dragPosition = dragSrcPosition = pointToPosition(x, y);
			if (dragPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}

			hoverPosition = dragPosition;

			View dragChild = getChildAt(dragPosition - getFirstVisiblePosition());

			// The grab point is measured from the item's top-left corner, which the window
			// placement in onTouchEvent subtracts.
			dragPointX = x - dragChild.getLeft();
			dragPointY = y - dragChild.getTop();
				
			// This reduces to rawX minus x, the shift from view to screen coordinates; e.g. rawX
			// 500 at x 300 gives 200.
			offsetX = (int) (ev.getRawX() - dragPointX - dragChild.getLeft());
			offsetY = (int) (ev.getRawY() - dragPointY - dragChild.getTop());
					
			itemHeight = getChildAt(dragPosition - getFirstVisiblePosition()).getHeight();
			
			} else {		
				return super.onInterceptTouchEvent(ev);
			}		
		return !dismissing;
	}

	/**
	 * Any touch while dismissing only closes the popup. With drag enabled, a second pointer
	 * cancels the drag and a drag over a valid slot is handled here; otherwise GridView takes the
	 * event. Drag events are always consumed.
	 */
	public boolean onTouchEvent(MotionEvent onTouchEvent) {
		if (dismissing) {
			dismissPopup();
			
			return true;
		} else if (onTouchEvent.getPointerCount() >= 2 && dragEnabled) {			
			cancelDrag();
		}		
		else if(dragEnabled && dragView != null && dragPosition != INVALID_POSITION){			
			switch (onTouchEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int moveRawX = (int) onTouchEvent.getRawX();
				int moveRawY = (int) onTouchEvent.getRawY();
				
				if(Math.abs(moveRawX - downRawX) > touchSlop 
				|| Math.abs(moveRawY - downRawY) > touchSlop ){
					
					dismissPopup();
				}
				
				// Raw point minus grab point keeps the grabbed spot under the finger.
				int windowLeft = moveRawX - dragPointX;
				int windowTop = moveRawY - dragPointY;
				
				if (dragView != null) {
					windowParams.alpha = 0.8f;
					windowParams.x = windowLeft;
					windowParams.y = windowTop;
					windowManager.updateViewLayout(dragView, windowParams);
				}
				
				// Subtracting the down offsets turns raw points into view coordinates: currentDrag
				// is the finger, and diffDragMoveRawY and currentDragBackupRawY are the floating
				// view's top and bottom inside the grid.
				int currentDragRawX = moveRawX - offsetX;
				int currentDragRawY = moveRawY - offsetY;
				int diffDragMoveRawY = windowTop - offsetY;
				int currentDragBackupRawY = windowTop + dragView.getHeight() - offsetY;
				
				// The hover only changes while the floating view lies fully inside the grid; past
				// the top or bottom the grid scrolls one drag-view height over 500 ms.
				if (diffDragMoveRawY > 0 && currentDragBackupRawY < getHeight()) {			
					targetPosition = pointToPosition(currentDragRawX, currentDragRawY);
				
					View item = getChildAt(hoverPosition - getFirstVisiblePosition());
					if (item != null) {
						item.setSelected(false);
						item.setPressed(false);
					}
					
					// An INVALID_POSITION target gives no child, so nothing is highlighted.
					hoverPosition = targetPosition;
					
					View toItem =getChildAt(targetPosition - getFirstVisiblePosition());
					if (toItem != null) {
						toItem.setSelected(true);
						toItem.setPressed(true);
					}
				} else if (diffDragMoveRawY < 0) {
					smoothScrollBy(-dragView.getHeight(), 500);				
				} else if (currentDragBackupRawY > getHeight()) {
					smoothScrollBy(dragView.getHeight(), 500);
				}
				break;
			case MotionEvent.ACTION_UP:
			
				// The popup is not closed here; dismissing makes the next touch close it.
				if (popupWindow != null && popupWindow.isShowing()) {
					dismissing = true;
				}			
				
				removeDragView();
				
				// Both are converted to view coordinates for pointToPosition.
				int moveY = (int) onTouchEvent.getRawY() - offsetY;
				int moveX = (int) onTouchEvent.getRawX() - offsetX;
				int tempDragPosition = pointToPosition(moveX, moveY);
			
				// A release between cells is judged against the child at index getChildCount()-2:
				// above the first child gives slot 0, below that child or right of it within its
				// band gives adapter count minus 2, and anywhere else stays invalid.
				if(tempDragPosition == INVALID_POSITION){
					int childIndex = getChildCount() - 2;
					if (moveY < getChildAt(0).getTop()) {
						tempDragPosition = 0;
					} else if(moveY > getChildAt(childIndex).getBottom()){
						tempDragPosition = getAdapter().getCount() - 2;
					} else if (moveY > getChildAt(childIndex).getTop() 
							&& moveX > getChildAt(childIndex).getRight()) {
						tempDragPosition = getAdapter().getCount() - 2;
					}
				}
				
				dragPosition = tempDragPosition;
				
				// No swap when the drop is the source, invalid, or the adapter's last slot or
				// beyond, e.g. slot 9 or more with 10 items.
				if (dragPosition == dragSrcPosition 
					|| dragPosition < 0 
					|| dragPosition >= getAdapter().getCount() - 1) {
			
				} else {
					
					// When canDrop returns true the drag ends without a swap and is reported
					// finished once, since break skips the call below.
					if (dropChecker != null) {
						if (dropChecker.canDrop()) {
							dragEnabled = false;
							if (dragCallback != null)
								dragCallback.onDragFinished();							
							break;
						}
					}
				
					Adapter adapter = getAdapter();
					
					// The source row is read in full before the second getItem, because an adapter
					// that returns one shared Cursor, as CursorAdapter does, moves it to the new
					// row.
					Cursor cursor = (Cursor)adapter.getItem(dragSrcPosition);
					
					int index = cursor.getColumnIndex("title");
					String srcTitle = cursor.getString(index);
					index = cursor.getColumnIndex("_id");
					int id = cursor.getInt(index);
					index = cursor.getColumnIndex("position");
					int srcDbPosition = cursor.getInt(index);
					
					Cursor dragCursor = (Cursor)adapter.getItem(dragPosition);
					index = dragCursor.getColumnIndex("title");
					String dragTitle = dragCursor.getString(index);
					index = dragCursor.getColumnIndex("_id");
					int dragId = dragCursor.getInt(index);
					index = dragCursor.getColumnIndex("position");
					int dragDbPosition = dragCursor.getInt(index);
					
					String logTag = this.tag;
					String logMsg = "dragSrcDbPosition: " + srcDbPosition + " dragDbPosition: " + dragDbPosition + " dragTitle: " + dragTitle + " dragSrcTitle: " + srcTitle;
					DebugLog.d();
					
					// swap the stored positions of the two items
					ContentValues cv = new ContentValues();
					cv.put("position", dragDbPosition);
					NavigationHelper.update(cv, id);			
					
					cv = new ContentValues();
					cv.put("position", srcDbPosition);		
					NavigationHelper.update(cv, dragId);
					
					NavigationTracker.refresh();
					NavigationTracker.notifyChanged();
				}
				
				// Every release that reaches here, swapped or not, ends drag mode and reports it
				// finished.
				dragEnabled = false;
				
				if (dragCallback != null)
					dragCallback.onDragFinished();
						 
				break;
			default:
				break;
			}
		} else {					
			return super.onTouchEvent(onTouchEvent);
		}

		return true;
	}
	
	/**
	 * Once dragView is null a second call does nothing.
	 */
	final void removeDragView() {		
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}
		
	/**
	 * Removes the floating view, closes a showing popup and reports the drag finished.
	 */
	public final void cancelDrag(){		
		removeDragView();
		if (isPopupShowing()) {
			dismissPopup();
		}
		if (dragCallback != null)
			dragCallback.onDragFinished();
	}
	
	/**
	 * popupWindow must exist, so createPopup has to have run; clearing dismissing lets touches
	 * flow normally again.
	 */
	public final void dismissPopup() {
		popupWindow.dismiss();
		dismissing = false;
	}
	
	public final boolean isPopupShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	DragCallback dragCallback;
	
	public final void setDragCallback(DragCallback c){		
		dragCallback = c;
	}
	
	public final void setPopupProvider(PopupMenuProvider provider) {
		popupProvider = provider;
	}
	
	/**
	 * setPopupProvider must be called first; each call replaces popupWindow with a new one from
	 * the provider.
	 */
	public final void createPopup() {
		popupWindow = popupProvider.createPopupWindow();
	}
}
