package com.mx.garralia.navigation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.mx.garralia.R;

/**
 * The tablet home's cards: one per dial row of the cursor, then the "+" card. A card shows the
 * dial's icon or, when it has none, a thumbnail of its page that the home's ThumbnailCapturer
 * draws off screen; thumbnails are kept in MxHomeViewTablet10.bitmapCache by row id.
 */
final class TabletQuickDialAdapter extends CursorAdapter {
	final MxHomeViewTablet10 homeView;

	TabletQuickDialAdapter(MxHomeViewTablet10 homeView, Context context, Cursor cursor) {
		super(context, cursor, 0);
		this.homeView = homeView;
	}

	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == getCount() - 1 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < getCount() - 1) {
			return super.getView(position, convertView, parent);
		}
		// the "+" card opens the add screen
		MxHomeViewTablet10.QuickDialItemView view = convertView != null
				? (MxHomeViewTablet10.QuickDialItemView) convertView
				: new MxHomeViewTablet10.QuickDialItemView(mContext);
		view.titleView.setText(R.string.qd_add_tile);
		view.thumbnail.setImageResource(R.drawable.qd_add_tile);
		return view;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new MxHomeViewTablet10.QuickDialItemView(context);
	}

	@Override
	public void bindView(View itemView, Context context, Cursor cursor) {
		MxHomeViewTablet10.QuickDialItemView view = (MxHomeViewTablet10.QuickDialItemView) itemView;
		final int id = cursor.getInt(cursor.getColumnIndex("_id"));
		view.url = cursor.getString(cursor.getColumnIndex("url"));
		view.source = cursor.getInt(cursor.getColumnIndex("source"));
		view.screen = cursor.getString(cursor.getColumnIndex("screen"));
		view.titleView.setText(cursor.getString(cursor.getColumnIndex("title")));
		Bitmap image = MxHomeViewTablet10.bitmapCache.get(id);
		byte[] icon = cursor.getBlob(cursor.getColumnIndex("icon"));
		if (image == null && icon != null) {
			image = BitmapFactory.decodeByteArray(icon, 0, icon.length);
		}
		view.thumbnail.setImageBitmap(image);
		if (image == null && view.source != 6) {
			homeView.thumbnailCapturer.capture(context, view.url, new CaptureCallback() {
				@Override
				public void onCaptured(Bitmap thumbnail) {
					MxHomeViewTablet10.bitmapCache.put(id, thumbnail);
				}

				@Override
				public void onFinished() {
				}
			});
		}
	}
}
