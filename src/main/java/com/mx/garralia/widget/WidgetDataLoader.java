package com.mx.garralia.widget;

import android.content.Context;
import android.database.Cursor;

public final class WidgetDataLoader {
	/**
	 * Fills widgetInfo from the row at defaultSelectedId. The cursor is closed on every path
	 * except the UN_INIT return, so the caller must close it in that case. Throws if that row does
	 * not exist.
	 */
	public static WidgetState loadWidgetData(Context context, Cursor cursor, int rowCount, int defaultSelectedId, int loopTimes, WidgetInfo widgetInfo) throws Exception {
		if (cursor.moveToPosition(defaultSelectedId)) {
			String sectionId = cursor.getString(cursor.getColumnIndex("section_id"));
			String itemOwner = cursor.getString(cursor.getColumnIndex("parent_id"));

			// default sections take their owner from the parent section
			if (sectionId.startsWith("default")) {
				Cursor ownerCursor = WidgetDbHelper.querySection(context, itemOwner);
				if (ownerCursor == null || !ownerCursor.moveToFirst()) {
					if (ownerCursor != null)
						ownerCursor.close();
					// try the next row until every row has been tried
					if (loopTimes < rowCount) {
						int next = (defaultSelectedId + 1) % rowCount;
						return loadWidgetData(context, cursor, rowCount, next, loopTimes + 1, widgetInfo);
					}
					return WidgetState.UN_INIT;
				}
				itemOwner = ownerCursor.getString(ownerCursor.getColumnIndex("parent_id"));
				ownerCursor.close();
			}

			widgetInfo.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
			widgetInfo.setSectionId(sectionId);
			widgetInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			widgetInfo.setUserId(WidgetDbHelper.getUserId(context));
			// The row has been read in full here, so the cursor is closed before the helper
			// queries that follow.
			cursor.close();
			Cursor iconCursor = WidgetDbHelper.querySection(context, itemOwner);
			if (iconCursor != null && iconCursor.moveToFirst()) {

				// widget background drawable named after the section icon
				int bgIconResId = context.getResources().getIdentifier("widget_" + iconCursor.getString(iconCursor.getColumnIndex("icon_url")), "drawable", context.getPackageName());
				widgetInfo.setIconResId(bgIconResId);
			}
			if (iconCursor != null)
				iconCursor.close();

			// newest item of the selected user
			Cursor itemCursor = WidgetDbHelper.queryLatestItem(context, widgetInfo.getUserId());
			if (itemCursor != null && itemCursor.moveToFirst()) {
				widgetInfo.setItemId(itemCursor.getInt(itemCursor.getColumnIndex("item_id")));
				widgetInfo.setItemTitle(itemCursor.getString(itemCursor.getColumnIndex("title")));
				widgetInfo.setItemUpdated(itemCursor.getLong(itemCursor.getColumnIndex("item_updated")));
				itemCursor.close();
				return WidgetState.NORMAL;
			} else {
				if (itemCursor != null)
					itemCursor.close();
				return WidgetState.NON_DATA;
			}

		} else {
			cursor.close();
			throw new Exception("The request move failure!");
		}
	}
}
