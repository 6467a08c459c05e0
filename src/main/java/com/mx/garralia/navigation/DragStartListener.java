/*
 * Starts a drag when a grid item is long-pressed. It records the source position and floats a
 * translucent snapshot, 1.2 times the item's size, in its own window over the grid. It then hides
 * the real item and plays the pick-up animation, whose listener continues the drag.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;

// OnItemLongClickListener 收到DragView生成的消息，开始做相关拖动初始化
final class DragStartListener implements AdapterView.OnItemLongClickListener {
    final DragGridView gridView;

    DragStartListener(DragGridView dragGridView) {
        gridView = dragGridView;
    }

    /**
     * Always returns true, which consumes the long press even for items that are toggled off and
     * cannot be dragged. Every item view must implement Toggleable, or the cast throws.
     */
    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        //不允许拖动off的项目
        if (!((Toggleable) view).isToggled()) {
            return true;
        }

        //设置拖动状态
        gridView.dragPosition = position;
        gridView.dragSrcPosition = position;
        DragGridView.setDragActive(gridView);

        //用当前这个item作为要拖动的屏幕上被拖动的那个view。
        int dragViewWidth = view.getWidth();
        int dragViewHeight = view.getHeight();
        
        int iTmpFrameWidth = dragViewWidth/ 2;
        int iTmpFrameHeight = dragViewHeight/ 2;
        
        int dragFrameX = view.getLeft() +iTmpFrameWidth;
        int dragFrameY = view.getTop() + iTmpFrameHeight;
        
        //工作区与window坐标差
        int[] location = new int[2];
        gridView.getLocationInWindow(location);
        
        gridView.windowParams = new WindowManager.LayoutParams();
        gridView.windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        gridView.windowParams.width = new Float( dragViewWidth * 1.2f).intValue(); // 被拖放图标大小
        gridView.windowParams.height = new Float(dragViewHeight * 1.2f).intValue(); // 被拖放图标大小
        // Centers the enlarged snapshot on the item's center in window coordinates. Example: a
        // 100×80 item at left 20, top 40 in a grid placed at (0, 200) gives center (70, 80) and a
        // 120×96 window, so x = 0 + 70 − 60 = 10 and y = 200 + 80 − 48 = 232.
        gridView.windowParams.x = location[0] + dragFrameX- gridView.windowParams.width / 2; // 图标坐标替换为具体某个拖动拿起的位置
        gridView.windowParams.y = location[1] + dragFrameY- gridView.windowParams.height / 2; // 图标坐标

        gridView.windowParams.alpha = 0.8f; // 透明度
        // The window is neither focusable nor touchable, so touch events keep going to the grid
        // while the snapshot floats above it.
        gridView.windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        gridView.windowParams.format = PixelFormat.TRANSLUCENT;
        gridView.windowParams.windowAnimations = 0;

        //生成一个与被拖放图标一致的图像，简单说就是生成一个item的快照。
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(true));

        //隐藏被拖动的原始view
        view.setVisibility(View.INVISIBLE);

        gridView.dragView = new ImageView(gridView.getContext());
        gridView.dragView.setImageBitmap(bitmap);
        gridView.windowManager.addView(gridView.dragView, gridView.windowParams);

        DragGridView.notifyDragStarted(gridView);

        Animation animation = DragGridView.createPickUpAnimation(gridView);
        animation.setAnimationListener(new PickUpAnimationListener(this));
        view.startAnimation(animation);
        return true;
    }
}
