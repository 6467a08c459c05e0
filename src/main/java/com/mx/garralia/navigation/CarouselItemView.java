/*
 * A quick-dial grid cell that inflates its layout and exposes the child views as public fields for
 * the controller and click listeners. It carries a toggled flag for Toggleable and takes its size
 * from the home view. startSwitchAnimation and clearSwitchAnimation install and remove the image
 * switcher's transitions.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.anim.effects.util.AnimationFactory;
import com.mx.garralia.R;
import com.mx.util.DebugLog;

final class CarouselItemView extends FrameLayout
    implements Toggleable
{

    public int index;
    final MxHomeView homeView;
    public boolean toggled;
    public ImageView icon;
    public ViewGroup container;
    public ImageView deleteIcon;
    public ImageSwitcher switcher;
    public TextView title;
    public ImageView thumbnail;

    void startSwitchAnimation()
    {
        // The incoming image uses the factory's 1000 ms animation, and the outgoing one uses a
        // translate of the same length, so both run together.
        Animation animation = AnimationFactory.createInAnimation(1000L, new AccelerateDecelerateInterpolator());
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        // Relative to the parent, X goes from 0 to -1, which slides the old image one full parent
        // width to the left; Y stays at 0.
        TranslateAnimation translateanimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        translateanimation.setDuration(1000L);
        translateanimation.setInterpolator(interpolator);
        switcher.setInAnimation(animation);
        switcher.setOutAnimation(translateanimation);
    }

    void clearSwitchAnimation()
    {
        // Nulling the in and out animations as well makes later image changes happen without a
        // transition until startSwitchAnimation runs again.
        switcher.clearAnimation();
        switcher.setInAnimation(null);
        switcher.setOutAnimation(null);
    }

    public CarouselItemView(MxHomeView homeView, Context context)
    {
        super(context);
        // Cells start out toggled.
        toggled = true;
        this.homeView = homeView;
        android.view.View.inflate(getContext(), R.layout.quickdial_item, this);
        icon = (ImageView)findViewById(R.id.qd_item_icon);
        title = (TextView)findViewById(R.id.qd_item_title);
        switcher = (ImageSwitcher)findViewById(R.id.qd_item_switcher);
        thumbnail = (ImageView)findViewById(R.id.qd_item_thumbnail);
        deleteIcon = (ImageView)findViewById(R.id.qd_item_delete);
        container = (ViewGroup)findViewById(R.id.qd_item_container);
        DebugLog.log();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The same exact spec built from homeView.itemWidth is passed for both width and height,
        // so the cell is measured as a square whatever the parent offers; for example, itemWidth
        // 120 gives 120 by 120.
        widthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(homeView.itemWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public final boolean isToggled()
    {
        return toggled;
    }

    public final void setToggled(boolean flag)
    {
        toggled = flag;
    }
}
