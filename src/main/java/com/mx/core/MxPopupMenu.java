package com.mx.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A menu in a PopupWindow: a list of items (icon and title) shown under an anchor, at a place in
 * the window, or, as a long-press menu, in the middle of the window. A tap closes it and hands the
 * item to onResultSelected, which passes it on to the listener.
 */
public class MxPopupMenu implements MenuItemListener, AdapterView.OnItemClickListener {
	final Context context;
	private final View parent;
	private final MenuItemClickListener listener;
	private ContextMenu.ContextMenuInfo menuInfo;
	final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	private final ItemAdapter adapter = new ItemAdapter();
	final ListView list;
	private final PopupWindow popup;

	/** The parent gives the window that showAt places the menu in. */
	public MxPopupMenu(View parent, MenuItemClickListener listener, int width) {
		this.parent = parent;
		this.listener = listener;
		context = parent.getContext();
		list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		popup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
	}

	/**
	 * Opens the long-press menu of a view: the listener fills it, and it shows in the middle of
	 * the window. Returns false, showing nothing, when the listener refuses or adds no item.
	 */
	public static boolean showContextMenu(View view, MxMenuListener listener, ContextMenu.ContextMenuInfo menuInfo) {
		View root = view.getRootView();
		int width = root.getWidth() > 0 ? root.getWidth() * 3 / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
		MxPopupMenu menu = new MxPopupMenu(root, listener, width);
		menu.menuInfo = menuInfo;
		if (!listener.onCreateMxContextMenu(menu, view, menuInfo) || menu.items.isEmpty()) {
			return false;
		}
		menu.showAt(Gravity.CENTER, 0, 0);
		return true;
	}

	/** Adds the item with this id; its title is the string named like the id (empty if none). */
	public void addItem(int id) {
		Resources res = context.getResources();
		int titleRes = res.getIdentifier(res.getResourceEntryName(id), "string", res.getResourcePackageName(id));
		add(id, titleRes != 0 ? res.getText(titleRes) : "", 0, null);
	}

	@Override
	public void onItemAdded(String title, Drawable icon, int id) {
		add(id, title, 0, icon);
	}

	/** An item with an id already in the menu takes that item's place. */
	void add(int id, CharSequence title, int iconRes, Drawable icon) {
		MenuItem item = new MenuItem(id, title, iconRes, icon);
		MenuItem old = findItem(id);
		if (old != null) {
			items.set(items.indexOf(old), item);
		} else {
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	public MenuItem findItem(int id) {
		for (MenuItem item : items) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	public void removeItem(int id) {
		MenuItem item = findItem(id);
		if (item != null) {
			items.remove(item);
			adapter.notifyDataSetChanged();
		}
	}

	public void clearItems() {
		items.clear();
		adapter.notifyDataSetChanged();
	}

	/** Shows changes made to the items themselves (icons). */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void setBackground(int resId) {
		popup.setBackgroundDrawable(context.getResources().getDrawable(resId));
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}

	public void showAt(int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void dismiss() {
		popup.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		dismiss();
		onResultSelected(items.get(position));
	}

	protected void onResultSelected(MenuItem item) {
		if (listener != null) {
			listener.onMxMenuItemClick(item, menuInfo);
		}
	}

	private final class ItemAdapter extends BaseAdapter {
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
			return items.get(position).getItemId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			TextView row = (TextView) convertView;
			if (row == null) {
				float density = context.getResources().getDisplayMetrics().density;
				row = new TextView(context);
				row.setTextColor(Color.BLACK);
				row.setTextSize(16);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setMinHeight((int) (48 * density));
				row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
				row.setCompoundDrawablePadding((int) (8 * density));
			}
			MenuItem item = items.get(position);
			row.setText(item.title);
			row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(context), null, null, null);
			return row;
		}
	}
}
