package com.mx.garralia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.mx.garralia.R;
import com.mx.garralia.navigation.reader.ReaderDao;

/**
 * The reader's home-screen widget (xml/homescreen_widget): the newest unread news of the subscribed
 * channels, with its channel's title, icon and unread count. A tap opens the channel's news in the
 * browser (mx://news?section=ID), or the reader when no channel is subscribed.
 */
public class ReaderWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
		manager.updateAppWidget(widgetIds, buildViews(context));
	}

	/** Shows the reader's data of now on every widget placed. */
	public static void updateAll(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, ReaderWidgetProvider.class));
		if (ids != null && ids.length > 0) {
			manager.updateAppWidget(ids, buildViews(context));
		}
	}

	static RemoteViews buildViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wgt_rss_layout);
		WidgetInfo info = new WidgetInfo();
		WidgetState state = load(context, info);
		String url = "mx://reader";
		if (state == WidgetState.UN_INIT) {
			views.setTextViewText(R.id.wgt_rss_title, context.getString(R.string.reader_widget_no_channel));
			views.setTextViewText(R.id.wgt_rss_item, "");
			views.setViewVisibility(R.id.wgt_rss_unread, View.GONE);
		} else {
			url = "mx://news?section=" + Uri.encode(info.getSectionId());
			views.setTextViewText(R.id.wgt_rss_title, info.getTitle());
			views.setTextViewText(R.id.wgt_rss_item, state == WidgetState.NORMAL ? info.getItemTitle()
					: context.getString(R.string.reader_widget_no_unread));
			views.setTextViewText(R.id.wgt_rss_unread, String.valueOf(info.getUnreadCount()));
			views.setViewVisibility(R.id.wgt_rss_unread, info.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
			if (info.getIconResId() != 0) {
				views.setImageViewResource(R.id.wgt_rss_icon, info.getIconResId());
			}
		}
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName(context, "com.mx.garralia.MxBrowserActivity");
		views.setOnClickPendingIntent(R.id.wgt_rss_root, PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return views;
	}

	/** Fills the info from the subscribed channel that has the newest unread news (the first one when none has). */
	private static WidgetState load(Context context, WidgetInfo info) {
		Cursor sections = ReaderDao.queryActiveSections();
		int count = sections.getCount();
		if (count == 0) {
			sections.close();
			return WidgetState.UN_INIT;
		}
		int selected = 0;
		Cursor latest = WidgetDbHelper.queryLatestItem(context, WidgetDbHelper.getUserId(context));
		if (latest.moveToFirst()) {
			String sectionId = latest.getString(latest.getColumnIndex("section_id"));
			while (sections.moveToNext()) {
				if (sectionId.equals(sections.getString(sections.getColumnIndex("section_id")))) {
					selected = sections.getPosition();
					break;
				}
			}
		}
		latest.close();
		try {
			WidgetState state = WidgetDataLoader.loadWidgetData(context, sections, count, selected, 0, info);
			if (state == WidgetState.UN_INIT) {
				sections.close();
			}
			return state;
		} catch (Exception e) {
			e.printStackTrace();
			return WidgetState.UN_INIT;
		}
	}
}
