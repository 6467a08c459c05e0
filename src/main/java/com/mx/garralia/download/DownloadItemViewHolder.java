package com.mx.garralia.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.garralia.R;

/** The views of one download row (layout down_listview_item), looked up once per row view. */
final class DownloadItemViewHolder {
	final ImageView iconView;
	final TextView titleView;
	final TextView sizeView;
	final ProgressBar progressBar;
	final ProgressBar smallProgressBar;
	final ImageButton controlButton;
	final ImageView statusView;
	final TextView percentView;
	final TextView speedView;

	DownloadItemViewHolder(View view) {
		iconView = (ImageView) view.findViewById(R.id.download_item_icon);
		titleView = (TextView) view.findViewById(R.id.download_item_title);
		sizeView = (TextView) view.findViewById(R.id.download_item_size);
		progressBar = (ProgressBar) view.findViewById(R.id.download_item_progress);
		smallProgressBar = (ProgressBar) view.findViewById(R.id.download_item_small_progress);
		controlButton = (ImageButton) view.findViewById(R.id.download_item_control);
		statusView = (ImageView) view.findViewById(R.id.download_item_status);
		percentView = (TextView) view.findViewById(R.id.download_item_percent);
		speedView = (TextView) view.findViewById(R.id.download_item_speed);
	}
}
