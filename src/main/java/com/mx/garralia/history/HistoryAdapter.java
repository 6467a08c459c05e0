package com.mx.garralia.history;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * The grouped history list: one group per day, newest first, with the pages still open in tabs in
 * a group of their own at the top. A day with a single page shows that page in place of a group
 * (an item group): getGroup then returns the HistoryItem, otherwise the HistoryGroup.
 */
final class HistoryAdapter extends BaseExpandableListAdapter {
	final MxHistoryClientView view;

	HistoryAdapter(MxHistoryClientView view) {
		this.view = view;
	}

	boolean isItemGroup(int groupPosition) {
		HistoryGroup group = view.groups.get(groupPosition);
		return group.type != HistoryGroup.TYPE_NOT_CLOSED && group.items.size() == 1;
	}

	@Override
	public int getGroupCount() {
		return view.groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return isItemGroup(groupPosition) ? 0 : view.groups.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		HistoryGroup group = view.groups.get(groupPosition);
		return isItemGroup(groupPosition) ? group.items.get(0) : group;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return view.groups.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return view.groups.get(groupPosition).items.get(childPosition).id;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (isItemGroup(groupPosition)) {
			return itemView(view.groups.get(groupPosition).items.get(0), parent);
		}
		Context context = parent.getContext();
		TextView header = new TextView(context);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		header.setPadding(pad * 5, pad, pad, pad);
		header.setTypeface(null, Typeface.BOLD);
		header.setText(groupTitle(context, view.groups.get(groupPosition)));
		return header;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return itemView(view.groups.get(groupPosition).items.get(childPosition), parent);
	}

	/** "Open tabs", "Today", "Yesterday" or the date. */
	static String groupTitle(Context context, HistoryGroup group) {
		if (group.type == HistoryGroup.TYPE_NOT_CLOSED) {
			return context.getString(R.string.history_open_tabs);
		}
		long today = com.mx.util.DateUtils.startOfDay(System.currentTimeMillis());
		if (group.time == today) {
			return context.getString(R.string.history_today);
		}
		if (group.time == com.mx.util.DateUtils.startOfDay(today - 1)) {
			return context.getString(R.string.history_yesterday);
		}
		return DateUtils.formatDateTime(context, group.time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	/** A page row: its icon, title (the address when it has none) and address. */
	static View itemView(HistoryItem item, ViewGroup parent) {
		View row = View.inflate(parent.getContext(), R.layout.history_item, null);
		ImageView icon = (ImageView) row.findViewById(R.id.history_item_icon);
		if (item.favicon != null) {
			icon.setImageBitmap(BitmapFactory.decodeByteArray(item.favicon, 0, item.favicon.length));
		} else {
			icon.setImageResource(R.drawable.history_favicon);
		}
		((TextView) row.findViewById(R.id.history_item_title)).setText(
				TextUtils.isEmpty(item.title) ? item.url : item.title);
		((TextView) row.findViewById(R.id.history_item_url)).setText(item.url);
		return row;
	}
}
