package com.mx.garralia.skin.skincenter;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.R;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.core.MenuItem;
import com.mx.core.MxMenuInflater;
import com.mx.core.MxMenuListener;
import com.mx.core.MxPopupMenu;

/**
 * A long press on a skin of the DIY grid opens its menu (diy_skin_contextmenu); its delete item
 * asks before the skin goes.
 */
final class GridItemLongClickListener implements AdapterView.OnItemLongClickListener, MxMenuListener {
	final DiySkinPage owner;

	GridItemLongClickListener(DiySkinPage owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// the last cell adds a skin and has no menu
		if (!(view.getTag() instanceof SkinItem)) {
			return false;
		}
		return MxPopupMenu.showContextMenu(view, this, new AdapterView.AdapterContextMenuInfo(view, position, id));
	}

	@Override
	public boolean onCreateMxContextMenu(MxPopupMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		new MxMenuInflater(owner.activity).inflate(R.xml.diy_skin_contextmenu, menu);
		return true;
	}

	@Override
	public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		if (item.getItemId() == R.id.diy_skin_delete) {
			SkinItem skin = (SkinItem) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
			MxAlertDialog.Builder builder = new MxAlertDialog.Builder(owner.activity);
			builder.setMessage(owner.activity.getString(R.string.delete_skin_confirm));
			builder.setPositiveButton(owner.activity.getString(R.string.ok), new DeleteSkinConfirmListener(owner, skin));
			builder.setNegativeButton(owner.activity.getString(R.string.cancel), new DeleteSkinCancelListener(owner));
			builder.create().show();
		}
	}
}
