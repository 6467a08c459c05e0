package com.mx.garralia.cloud;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.R;

/** A row of the send screen's number list: the number (and name) and its remove button. */
final class SentItemView extends LinearLayout {
	final TextView titleText;
	final View removeButton;

	SentItemView(Context context, MxCloudSendActivity activity) {
		super(context);
		inflate(context, R.layout.cloud_friends_contact_item, this);
		titleText = (TextView) findViewById(R.id.cloud_contact_name);
		removeButton = findViewById(R.id.cloud_contact_del);
	}
}
