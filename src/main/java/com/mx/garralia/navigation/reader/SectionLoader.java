/*
 * Copies each active section row into a SectionInfo, decoding the icon only when image bytes are
 * present, and collects them in local collections in cursor order, so the shared list and map
 * change only in one posted swap.
 */
package com.mx.garralia.navigation.reader;

import android.database.Cursor;

import com.mx.garralia.utils.BitmapUtils;
import com.mx.garralia.statistics.ReaderStatistics;
import com.mx.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs on a worker thread. It reads the active sections, then has the view's thread replace the
 * shared section list and map, which the grid reads there, and signals the view with message 1.
 */
final class SectionLoader implements Runnable {

	SectionLoader(MxReaderQuickdialClientView view)
	{
		this.view = view;
	}

	@Override
	public void run() {
		view.prepareSectionLoad();
		Cursor c = ReaderDao.queryActiveSections();
		try {
			List<String> tmpList = new ArrayList<String>();
			Map<String, SectionInfo> tmpMap = new HashMap<String, SectionInfo>();
			// A null cursor skips the loop, so empty collections are posted and the shared list
			// and map end up cleared.
			while (c != null && c.moveToNext()) {
				String sectionId = c.getString(c
						.getColumnIndex("section_id"));
				byte[] showImgData = c.getBlob(c
						.getColumnIndex("show_img"));
				String title = c.getString(c
						.getColumnIndex("title"));
				String showTitle = c.getString(c
						.getColumnIndex("show_title"));
				String parentId = c.getString(c
						.getColumnIndex("parent_id"));
				int position = c
						.getInt(c
								.getColumnIndex("position"));
				int unreadCount = c
						.getInt(c
								.getColumnIndex("unread_count"));
				SectionInfo articleInfo = new SectionInfo(view, sectionId);
				articleInfo.imageData = showImgData;
				articleInfo.title = title;
				articleInfo.showTitle = showTitle;
				// A null blob counts as length 0 and leaves icon null, so the adapter falls back
				// to a standard bitmap.
				articleInfo.imageLength = showImgData != null ? showImgData.length : 0;
				articleInfo.parentId = parentId;
				articleInfo.position = position;
				articleInfo.unreadCount = unreadCount;
				if (articleInfo.imageLength != 0)
					articleInfo.icon = BitmapUtils
							.createDrawable(articleInfo.imageData);
				tmpList.add(sectionId);
				tmpMap.put(sectionId, articleInfo);
			}
			// The swap is posted before message 1 on the same handler, so the new list is in place
			// by the time message 1 is handled.
			view.handler.post(new Runnable() {
				@Override
				public void run() {
					MxReaderQuickdialClientView.sectionIdList.clear();
					MxReaderQuickdialClientView.sectionInfoMap.clear();
					MxReaderQuickdialClientView.sectionIdList.addAll(tmpList);
					MxReaderQuickdialClientView.sectionInfoMap.putAll(tmpMap);
				}
			});
			view.handler.sendEmptyMessage(1);
			// Shares the list object itself, so statistics see the new ids once the posted swap
			// has run.
			ReaderStatistics.sectionIds = MxReaderQuickdialClientView.sectionIdList;
		} catch (Exception e) {
			String message = "" + e.getMessage();
			DebugLog.error();
		} finally {
			// The cursor is closed whether or not loading failed; a failure is only logged, and
			// nothing is posted if it came before the swap.
			if (c != null)
				c.close();
		}
	}

	final MxReaderQuickdialClientView view;
}
