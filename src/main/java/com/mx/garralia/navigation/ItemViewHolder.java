package com.mx.garralia.navigation;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a recommended-sites row, kept in the row's tag.
 */
final class ItemViewHolder {
	final QuickDialRecommendFragment fragment;
	ImageView icon;
	ImageView favIcon;
	TextView appName;
	TextView newTag;
	TextView recommendTag;
	TextView description;
	TextView category;

	ItemViewHolder(QuickDialRecommendFragment fragment, byte unused) {
		this.fragment = fragment;
	}
}
