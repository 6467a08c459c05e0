package com.mx.garralia.widget;

import android.content.Context;
import android.database.Cursor;

public final class WidgetDataLoader {
	/**
	 * Fills currentPerson from the row at defaultSelectedId. The cursor is closed on every path
	 * except the UN_INIT return, so the caller must close it in that case. Throws if that row does
	 * not exist.
	 */
	public static WidgetState loadWidgetData(Context context, Cursor cursor, int defaultPerson, int defaultSelectedId, int loopTimes, WidgetInfo currentPerson) throws Exception {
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
					if (loopTimes < defaultPerson) {
						int next = (defaultSelectedId + 1) % defaultPerson;
						return loadWidgetData(context, cursor, defaultPerson, next, loopTimes + 1, currentPerson);
					}
					return WidgetState.UN_INIT;
				}
				itemOwner = ownerCursor.getString(ownerCursor.getColumnIndex("parent_id"));
				ownerCursor.close();
			}

			currentPerson.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
			currentPerson.setSectionId(sectionId);
			currentPerson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			currentPerson.setUserId(WidgetDbHelper.getUserId(context));
			// The row has been read in full here, so the cursor is closed before the helper
			// queries that follow.
			cursor.close();
			Cursor iconCursor = WidgetDbHelper.querySection(context, itemOwner);
			if (iconCursor != null && iconCursor.moveToFirst()) {

				// widget background drawable named after the section icon
				int bgIconResId = context.getResources().getIdentifier("widget_" + iconCursor.getString(iconCursor.getColumnIndex("icon_url")), "drawable", context.getPackageName());
				currentPerson.setIconResId(bgIconResId);
			}
			if (iconCursor != null)
				iconCursor.close();

			// newest item of the selected user
			Cursor tmpMoxie = WidgetDbHelper.queryLatestItem(context, currentPerson.getUserId());
			if (tmpMoxie != null && tmpMoxie.moveToFirst()) {
				currentPerson.setItemId(tmpMoxie.getInt(tmpMoxie.getColumnIndex("item_id")));
				currentPerson.setItemTitle(tmpMoxie.getString(tmpMoxie.getColumnIndex("title")));
				currentPerson.setItemUpdated(tmpMoxie.getLong(tmpMoxie.getColumnIndex("item_updated")));
				tmpMoxie.close();
				return WidgetState.NORMAL;
			} else {
				if (tmpMoxie != null)
					tmpMoxie.close();
				return WidgetState.NON_DATA;
			}

		} else {
			cursor.close();
			throw new Exception("The request move failure!");
		}
	}
}
