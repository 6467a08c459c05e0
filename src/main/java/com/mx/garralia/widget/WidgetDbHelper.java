package com.mx.garralia.widget;

import android.content.Context;
import android.database.Cursor;

import com.mx.garralia.navigation.reader.ReaderConfig;
import com.mx.garralia.navigation.reader.ReaderDao;

/**
 * The widget's reads of the reader tables. Its user is the reader's current language: the
 * sections subscribed in that language are the ones it follows.
 */
public final class WidgetDbHelper {

	/** The section's rows (parent_id, icon_url ...); null for no section (a section without parent). */
	public static Cursor querySection(Context context, String sectionId) {
		return sectionId == null ? null : ReaderDao.querySectionById(sectionId);
	}

	public static String getUserId(Context context) {
		return ReaderConfig.getLanguage();
	}

	/** The newest unread item (item_id, section_id, title, item_updated) of the sections the user subscribed. */
	public static Cursor queryLatestItem(Context context, String userId) {
		return ReaderConfig.getDatabase().rawQuery("select item_id, section_id, title, item_updated from reader_item"
				+ " where has_read=0 and section_id in (select section_id from reader where status=1 and language=?)"
				+ " order by item_updated desc, item_id desc limit 1", new String[] { userId });
	}

	private WidgetDbHelper() {
	}
}
