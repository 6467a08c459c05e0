package com.mx.garralia.tabsync;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.R;

/** A row of the tab list: an icon, the title over the address, and a close button. */
final class TabItemView extends LinearLayout {
	final TextView titleView;
	final TextView urlView;
	final ImageView iconView;
	final ImageView closeView;

	TabItemView(MxSyncTabClientView view, Context context) {
		super(context);
		inflate(context, R.layout.sync_tab_item, this);
		titleView = (TextView) findViewById(R.id.sync_tab_item_title);
		urlView = (TextView) findViewById(R.id.sync_tab_item_url);
		iconView = (ImageView) findViewById(R.id.sync_tab_item_icon);
		closeView = (ImageView) findViewById(R.id.sync_tab_item_close);
	}
}
