/*
 * Draws a page-load progress bar over a single hosted TextView and shows a spinning animation as
 * its right drawable while loading. The owner installs the text view once with setTextView, which
 * drops any existing children and wraps the view's touch and focus listeners. After that,
 * setProgress, startLoading and stopLoading are driven from outside. Both drawables come from
 * ResourceManager and are reloaded on skin-change broadcasts.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.core.AppBroadcaster;
import com.mx.core.ResourceManager;
import com.mx.core.Skinnable;
import com.mx.util.Reflect;
import com.mx.util.ReflectException;

public class ProgressTextView extends LinearLayout implements Skinnable {
    /**
     * Both constructors set the same defaults: idle, progress 0 and a maximum of 100.
     */
    public ProgressTextView(Context context) {
        super(context);
        textView = null;
        idle = true;
        progress = 0.0F;
        maxProgress = 100F;
        setup();
    }

    public ProgressTextView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        textView = null;
        idle = true;
        progress = 0.0F;
        maxProgress = 100F;
        setup();
    }

    private void setup() {
        AppBroadcaster.getInstance().register("com.mx.action.skin.changed", this);
        loadDrawables();
    }

    public final void setProgress(int i) {
        progress = i;
        invalidate();
    }

    public final int getMaxProgress() {
        return (int) maxProgress;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first and the bar on top. Progress 40 of 100 over a rect with left 0
        // and right 500 fills up to x=200.
        super.dispatchDraw(canvas);
        float f = progress / maxProgress;
        Rect rect = new Rect();
        getDrawingRect(rect);
        int i = rect.left;
        int j = (int) (f * rect.right);
        loadingDrawable.setBounds(rect.left, rect.top, j + i, rect.bottom);
        loadingDrawable.draw(canvas);
    }

    public final void setTextView(TextView textview) {
        // Every earlier child is removed, so any other views must be added after this call.
        removeAllViews();
        textView = textview;
        textView.setSingleLine();
        textView.setBackgroundDrawable(null);
        setGravity(Gravity.CENTER);
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F);
        textView.setCompoundDrawablePadding(5);
        textView.setPadding(0, 0, 0, 0);
        textView.setTextColor(getResources().getColor(R.color.addr_text_color));
        textView.setTextSize(15F);
        addView(textview, layoutparams);
        // Read the existing touch listener so the new one can wrap it
        android.view.View.OnTouchListener ontouchlistener = null;
        try {
            ontouchlistener = (android.view.View.OnTouchListener) Reflect
                    .getFieldValue(View.class, textView, "mOnTouchListener");
        } catch (ReflectException l1) {
        }
        textView.setOnTouchListener(new ProgressTouchListener(this, ontouchlistener));
        android.view.View.OnFocusChangeListener onfocuschangelistener = textView
                .getOnFocusChangeListener();
        textView.setOnFocusChangeListener(new ProgressFocusListener(this, onfocuschangelistener));
    }

    public final TextView getTextView() {
        return textView;
    }

    /**
     * The right compound drawable becomes the animation, and the soft keyboard is hidden.
     */
    public final void startLoading() {
        Drawable adrawable[] = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(adrawable[0], adrawable[1], loadingAnimation, adrawable[3]);
        loadingAnimation.start();
        idle = false;
        ((InputMethodManager) getContext().getSystemService("input_method"))
                .hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }

    public final void stopLoading() {
        // The idle guard makes repeated calls do nothing until startLoading runs again.
        if (!idle) {
            loadingAnimation.stop();
            Drawable adrawable[] = textView.getCompoundDrawables();
            // setCompoundDrawables, unlike the intrinsic-bounds variant, keeps the bounds the
            // remaining drawables already have.
            textView.setCompoundDrawables(adrawable[0], adrawable[1], null, adrawable[3]);
            idle = true;
            progress = 0;
        }
    }

    private void loadDrawables() {
        loadingDrawable = ResourceManager.getInstance().getDrawable(R.drawable.addr_progress_bg);
        loadingAnimation = (AnimationDrawable) ResourceManager.getInstance().getDrawable(R.anim.addr_progress_anim);
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("com.mx.action.skin.changed")) {
            loadDrawables();
        }
    }

    private AnimationDrawable loadingAnimation;
    private Drawable loadingDrawable;
    TextView textView;
    /**
     * False only between startLoading and the next stopLoading.
     */
    private boolean idle;
    private float progress;
    private float maxProgress;
}
