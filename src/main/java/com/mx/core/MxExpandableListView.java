package com.mx.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose long-pressed group and child rows open an MxPopupMenu filled by the
 * menu listener (menu info: ExpandableListContextMenuInfo with the packed position).
 */
public class MxExpandableListView extends ExpandableListView implements AdapterView.OnItemLongClickListener {
	private MxMenuListener menuListener;

	public MxExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMxMenuListener(MxMenuListener listener) {
		menuListener = listener;
		setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return MxPopupMenu.showContextMenu(this, menuListener,
				new ExpandableListContextMenuInfo(view, getExpandableListPosition(position), id));
	}
}
