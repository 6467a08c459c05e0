package com.mx.garralia.navigation;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * The most visited pages (history rows): title, address, and a mark telling whether the page is in
 * quick dial (add_to_qa).
 */
final class MostVisitedAdapter extends SimpleCursorAdapter {
	final QuickDialMostVisitedFragment fragment;

	MostVisitedAdapter(QuickDialMostVisitedFragment fragment, Context context, String[] from, int[] to) {
		super(context, R.layout.quickdial_mostvisited_item, null, from, to, 0);
		this.fragment = fragment;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		((TextView) view.findViewById(R.id.qd_mv_title)).setText(cursor.getString(cursor.getColumnIndex("title")));
		((TextView) view.findViewById(R.id.qd_mv_url)).setText(cursor.getString(cursor.getColumnIndex("url")));
		boolean inQuickDial = cursor.getInt(cursor.getColumnIndex("add_to_qa")) == 1;
		((ImageView) view.findViewById(R.id.qd_mv_state)).setImageResource(
				inQuickDial ? R.drawable.quickdial_mostvisited_added : R.drawable.quickdial_mostvisited_add);
	}
}
