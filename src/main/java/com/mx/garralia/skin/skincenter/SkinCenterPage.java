package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.mx.core.AppBroadcaster;
import com.mx.core.MxActivity;
import com.mx.core.Skinnable;

/**
 * A page of the skin center: a grid of skins. From its making until onDestroy it gets the
 * broadcasts that concern skins (a skin package installed, the skin list changed).
 */
public abstract class SkinCenterPage implements Skinnable {

	final MxActivity activity;

	SkinCenterPage(MxActivity activity) {
		this.activity = activity;
		AppBroadcaster.getInstance().register(Intent.ACTION_PACKAGE_ADDED, this);
		AppBroadcaster.getInstance().register("skin_center_refresh_data_broadcast", this);
	}

	public abstract GridView getGridView();

	/** The page is shown. */
	protected void onResume() {
	}

	/** The page is hidden. */
	protected void onPause() {
	}

	protected void onDestroy() {
		AppBroadcaster.getInstance().unregister(this);
	}

	void onBroadcast(Intent intent) {
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		onBroadcast(intent);
	}
}
