package com.mx.garralia.addons;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of a market row; its button installs the row's add-on. */
final class AddonItemHolder {
	final MxAddonsListClientView clientView;
	ImageView icon;
	TextView title;
	TextView version;
	Button action;

	AddonItemHolder(MxAddonsListClientView clientView) {
		this.clientView = clientView;
	}
}
