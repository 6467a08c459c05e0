package com.mx.garralia.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** The flat list of the pages that match the history search, shown over the grouped list. */
final class HistorySearchListView extends ListView {
	private final ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return HistoryAdapter.itemView(items.get(position), parent);
		}
	};

	HistorySearchListView(Context context) {
		super(context);
		setAdapter(adapter);
	}

	void setItems(List<HistoryItem> found) {
		items.clear();
		items.addAll(found);
		adapter.notifyDataSetChanged();
	}

	HistoryItem getItem(int position) {
		return items.get(position);
	}
}
