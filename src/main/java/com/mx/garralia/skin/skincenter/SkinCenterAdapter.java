package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.mx.garralia.R;
import com.mx.core.MxActivity;

/**
 * The cells of the DIY grid: one for each row of the skins table, then a last cell that adds a
 * skin. The skin in use is marked. While the grid flings, cells show the default picture instead
 * of decoding their thumbnails.
 */
final class SkinCenterAdapter extends CursorAdapter {
	final DiySkinPage page;
	boolean flinging;

	SkinCenterAdapter(DiySkinPage page, MxActivity activity, Cursor cursor) {
		super(activity, cursor, 0);
		this.page = page;
	}

	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < super.getCount()) {
			return super.getView(position, convertView, parent);
		}
		SkinItemView view = (SkinItemView) (convertView != null ? convertView : newView(mContext, null, parent));
		view.setTag(null);
		view.thumbnail.setImageResource(R.drawable.skin_diy_add);
		view.indicator.setVisibility(View.GONE);
		return view;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.diy_skin_item_view, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		SkinItem item = new SkinItem();
		item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		item.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		item.kind = cursor.getInt(cursor.getColumnIndexOrThrow("kind"));
		item.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("path"));
		item.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
		SkinItemView cell = (SkinItemView) view;
		cell.setTag(item);
		Bitmap thumbnail = flinging || item.thumbnail == null ? null : BitmapFactory.decodeFile(item.thumbnail);
		if (thumbnail != null) {
			cell.thumbnail.setImageBitmap(thumbnail);
		} else {
			cell.thumbnail.setImageResource(R.drawable.skin_diy_pic_default);
		}
		boolean inUse = SkinUtils.isDiySkinSelected(context) && item.imageUrl != null
				&& item.imageUrl.equals(SkinUtils.getString(context, "diy_skin_pic"));
		cell.indicator.setVisibility(inUse ? View.VISIBLE : View.GONE);
	}
}
