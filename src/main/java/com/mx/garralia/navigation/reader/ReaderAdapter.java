package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.DbTableNames;
import com.mx.garralia.R;
import com.mx.garralia.preferences.PreferenceManager2;

import java.util.Arrays;

/**
 * The rows of a section's news list over its reader_item rows (top news first, then newest first):
 * title (grey once read), summary, time and thumbnail. Thumbnails load through an IconCache, not
 * while the list flings.
 */
final class ReaderAdapter extends CursorAdapter {
	/** Shown until an item's thumbnail has loaded. */
	static Bitmap defaultIcon;
	/** True while a list flings: no thumbnail loads start then. */
	static boolean listBusy;
	static int iconPathColumn = Arrays.asList(DbTableNames.readerItemColumns).indexOf("icon_path");

	final String sectionId;
	private final IconCache iconCache;

	ReaderAdapter(Context context, String sectionId) {
		super(context, ReaderDao.queryItems(sectionId), false);
		this.sectionId = sectionId;
		if (defaultIcon == null) {
			defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.rss_news_default);
		}
		iconCache = new IconCache(this, sectionId);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.reader_news_item, null);
	}

	@Override
	public void bindView(View row, Context context, Cursor c) {
		boolean night = PreferenceManager2.getInstance().nightMode;
		boolean read = c.getInt(c.getColumnIndex("has_read")) != 0;
		TextView title = (TextView) row.findViewById(R.id.reader_item_title);
		title.setText(c.getString(c.getColumnIndex("title")));
		title.setTextColor(context.getResources().getColor(read
				? (night ? R.color.mxreader_item_tilte_hasread_night : R.color.mxreader_item_tilte_hasread)
				: (night ? R.color.mxreader_item_tilte_night : R.color.mxreader_item_tilte)));
		((TextView) row.findViewById(R.id.reader_item_brief)).setText(c.getString(c.getColumnIndex("brief")));
		((TextView) row.findViewById(R.id.reader_item_time)).setText(DateUtils.getRelativeTimeSpanString(
				c.getLong(c.getColumnIndex("item_updated"))));
		ImageView icon = (ImageView) row.findViewById(R.id.reader_item_icon);
		if (TextUtils.isEmpty(c.getString(c.getColumnIndex("icon_url")))) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
			icon.setImageBitmap(iconCache.loadIcon(c.getInt(c.getColumnIndex("item_id")), sectionId));
		}
		row.setBackgroundResource(night ? R.drawable.mx_browser_rss_item_bg_normal_night
				: R.drawable.mx_browser_rss_item_bg_normal);
	}

	/** Once a fling ends the rows are bound again, so their thumbnails load. */
	void setFlinging(Boolean flinging) {
		listBusy = flinging.booleanValue();
		if (!listBusy) {
			notifyDataSetChanged();
		}
	}

	/** What ends a load of the list: this adapter, which then reads the section's rows again. */
	ReaderAdapter getLoadController() {
		return this;
	}

	void finishLoading() {
		changeCursor(ReaderDao.queryItems(sectionId));
	}

	/** Closes the rows and stops the thumbnail loads of a list that is no longer shown. */
	void close() {
		iconCache.clearIconCache();
		changeCursor(null);
	}
}
