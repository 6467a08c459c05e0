package com.mx.garralia.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * The rows of the bookmark list (folders and bookmarks); each row view carries its ItemTag. The
 * filter searches the bookmarks of all folders by title and address; an empty text shows the
 * current folder again.
 */
final class BookmarkAdapter extends CursorAdapter {
	final BookmarkClientView view;

	BookmarkAdapter(BookmarkClientView view, Context context) {
		super(context, null, 0);
		this.view = view;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.bm_item, null);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		ItemTag tag = new ItemTag();
		tag.id = cursor.getLong(0);
		tag.parentId = cursor.getLong(1);
		tag.title = cursor.getString(2);
		tag.url = cursor.getString(3);
		tag.isFolder = cursor.getInt(4) == 1;
		row.setTag(tag);
		((ImageView) row.findViewById(R.id.bm_item_icon)).setImageResource(
				tag.isFolder ? R.drawable.list_fav_folder : R.drawable.bookmark_favicon);
		((TextView) row.findViewById(R.id.bm_item_title)).setText(tag.title);
		TextView url = (TextView) row.findViewById(R.id.bm_item_url);
		url.setText(tag.url);
		url.setVisibility(tag.isFolder ? View.GONE : View.VISIBLE);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (TextUtils.isEmpty(constraint)) {
			return BookmarkStore.query(BookmarkClientView.currentFolderId, view.sortOrder);
		}
		return BookmarkStore.search(constraint.toString(), view.sortOrder);
	}
}
