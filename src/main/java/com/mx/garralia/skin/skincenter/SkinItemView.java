package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mx.garralia.R;

/** A cell of the DIY grid (layout diy_skin_item_view): the skin's thumbnail, with a mark on the skin in use. */
public class SkinItemView extends FrameLayout {
	ImageView thumbnail;
	View indicator;

	public SkinItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		thumbnail = (ImageView) findViewById(R.id.diy_skin_thumbnail);
		indicator = findViewById(R.id.diy_skin_indicator);
	}
}
