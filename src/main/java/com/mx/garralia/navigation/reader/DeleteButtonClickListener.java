package com.mx.garralia.navigation.reader;

import android.view.View;

/** The delete button of a tile in edit mode: unsubscribes the section at the grid position in its tag. */
final class DeleteButtonClickListener implements View.OnClickListener {
	final SectionAdapter adapter;

	DeleteButtonClickListener(SectionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.view.deleteSection(((Integer) v.getTag()).intValue());
	}
}
