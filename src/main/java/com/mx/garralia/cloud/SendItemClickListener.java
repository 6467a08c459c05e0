package com.mx.garralia.cloud;

import android.view.View;

/** A send target row's remove button: takes that number off the list. */
final class SendItemClickListener implements View.OnClickListener {
	final SendTargetAdapter adapter;
	final int position;

	SendItemClickListener(SendTargetAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.items.remove(position);
		adapter.notifyDataSetChanged();
	}
}
