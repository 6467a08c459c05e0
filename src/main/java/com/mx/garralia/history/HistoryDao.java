/*
 * Reads and writes the SQLite history table through DatabaseManager's database, using static
 * methods only. recordVisit keeps one row per URL per day and counts repeat visits in it;
 * trimOldRows caps the table and runs from a delayed task that startBackgroundTasks posts after
 * the startup and init tasks. loadHistoryGroups turns the newest rows into HistoryItem objects
 * keyed by id and sorts them into HistoryGroup lists for the view. The query methods return open
 * cursors that their callers must close, and several writes catch SQLiteDiskIOException and only
 * print it.
 */
package com.mx.garralia.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.DbTableNames;
import com.mx.garralia.navigation.NavigationHelper;
import com.mx.core.CoreHelper;
import com.mx.util.DateUtils;
import com.mx.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

public final class HistoryDao {
	public static String TAG = "HistoryDbWrapper";

	/**
	 * MAX_HISTORY_ROWS is the row count trimOldRows keeps; MAX_QUERY_COUNT is the LIMIT used by
	 * queryMostVisited, queryByKeyword and loadHistoryGroups.
	 */
	public static int MAX_HISTORY_ROWS = 300;
	public static int MAX_QUERY_COUNT = 100;

	/**
	 * Reads every row newest first and, only when there are more than MAX_HISTORY_ROWS, takes the
	 * row at index MAX_HISTORY_ROWS and deletes each row whose _id is at most that row's _id. With
	 * 350 rows, index 300 is the 301st newest; with exactly 300 rows nothing is deleted. The cut
	 * is made by _id, not by position in the sorted result.
	 */
	static void trimOldRows() {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		Cursor cur = db.query("history", DbTableNames.HISTORY_COLUMNS,
				null, null, null, null, "last_visit desc");

		if (cur == null)
			return;

		try {
			if (cur.getCount() > MAX_HISTORY_ROWS)
				if (cur.moveToPosition(MAX_HISTORY_ROWS)) {
					String _id = "_id";
					long cutoffId = cur.getLong(cur.getColumnIndexOrThrow(_id));
					db.delete("history", "_id<=" + cutoffId, null);

				}
		} catch (SQLiteDiskIOException io) {
			io.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after a disk error.
			cur.close();
		}
	}

	/**
	 * Sets status back to 0 for rows at 2 or 1 inside one transaction; endTransaction commits only
	 * if setTransactionSuccessful was reached, so a disk error in either update leaves both
	 * undone.
	 */
	public static void resetStatus() {

		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		db.beginTransaction();
		try {
			db.execSQL("UPDATE history SET status=0 WHERE status=2");

			db.execSQL("UPDATE history SET status=0 WHERE status=1");
			db.setTransactionSuccessful();
			DebugLog.flush();
		} catch (SQLiteDiskIOException io) {
			io.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Queues the startup task, then the init task, then a trim one second later; each post is
	 * preceded by prepare.
	 */
	public static void startBackgroundTasks() {
		CoreHelper.prepare();
		CoreHelper.post(new HistoryStartupTask());

		CoreHelper.prepare();
		CoreHelper.post(new HistoryInitTask());

		CoreHelper.prepare();
		CoreHelper.postDelayed(new TrimHistoryTask(), 1000L);
	}

	/**
	 * Ignores empty URLs. If the URL already has a row whose last_visit falls on or after the
	 * start of today, that row gets visits+1 and the new time; otherwise a new row with one visit
	 * is inserted. A URL visited yesterday and today therefore has two rows.
	 */
	public static void recordVisit(String url, String title) {
		long time = System.currentTimeMillis();
		ContentValues values;

		if (TextUtils.isEmpty(url))
			return;

		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		long today = DateUtils.startOfDay(System.currentTimeMillis());
		Cursor cur = db.query(
				"history",
				DbTableNames.HISTORY_COLUMNS,
				"url= ? AND last_visit>=?",
				new String[] { url, "" + today }, null, null, null);
		if (cur != null) {
			try {
				if (cur.moveToFirst()) {
					long id = cur.getLong(cur
							.getColumnIndexOrThrow("_id"));

					values = new ContentValues();
					values.put("visits",
							cur.getInt(cur
									.getColumnIndexOrThrow("visits")) + 1);
					values.put("last_visit", time);

					db.update("history", values, "_id=" + id,
							null);

					// Returning inside try still runs finally, so the cursor is closed.
					return;
				}
			} catch (SQLiteDiskIOException io) {
				io.printStackTrace();
			} finally {
				cur.close();
			}
		}

		// Reached when no row for today matched, when the query returned no cursor, or when the
		// lookup hit a disk error.
		db = DatabaseManager.getInstance().getDatabase();
		values = new ContentValues();
		values.put("last_visit", time);
		values.put("visits", 1);
		values.put("title", title);
		values.put("url", url);
		try {
			db.insert("history", null, values);
		} catch(SQLiteDiskIOException io) {
			io.printStackTrace();
		}
		// The quick dial flag is set only on this insert path, and for every row with the URL.
		if (NavigationHelper.isInQuickDial(url)) {
			updateQuickDialFlag(url, 1);
		}
	}

	/**
	 * Returns at once for a null bitmap or empty URL; otherwise the save runs in a task posted one
	 * second later.
	 */
	public static void saveFavicon(String url, Bitmap bm) {
		if (bm == null || TextUtils.isEmpty(url)) {
			return;
		}
		CoreHelper.prepare();
		CoreHelper.postDelayed(new SaveFaviconTask(bm, url), 1000L);
	}

	/**
	 * Syncs status 1 with the given URLs and changes the caller's list: rows at status 1 whose URL
	 * is absent go to 0, URLs that already have a status-1 row are removed from the list, and the
	 * URLs left are set to 1 on rows visited today. E.g. status-1 rows for a and b with urls [b,
	 * c] reset a, drop b from the list, and mark today's c rows. Each matching row removes only
	 * one list entry.
	 */
	public static void updateStatusForUrls(final ArrayList<String> urls) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		Cursor cur = db.query("history", DbTableNames.HISTORY_COLUMNS,
				"status = 1", null, null, null, null);

		if (cur != null) {
			try {
				int pos;
				int nPos;

				String _id = "_id";
				String url = "url";

				pos = cur.getColumnIndexOrThrow(_id);
				nPos = cur.getColumnIndexOrThrow(url);

				ContentValues values = new ContentValues();
				values.put("status", 0);

				boolean ret = cur.moveToFirst();
				while (ret) {
					String name = cur.getString(nPos);
					int ix = urls.indexOf(name);
					if (ix == -1) {
						String id = cur.getString(pos);
						db.update("history", values, "_id=?",
								new String[] { id });
					} else {
						urls.remove(ix);
					}

					ret = cur.moveToNext();
				}
			} catch(SQLiteDiskIOException io) {
				io.printStackTrace();
			} finally {
				cur.close();
			}
		}

		// The statement holds one url=? per remaining URL joined by OR, bound from the list in
		// order, with the start of today appended as a literal; an empty list skips the update.
		int count = urls.size();
		if (count > 0) {
			String s = "(";
			for (int i = 0; i < count; ++i) {
				if (i > 0) {
					s += " OR ";
				}
				s += "url=?";
			}
			long ms = DateUtils.startOfDay(System.currentTimeMillis());
			s += ") AND last_visit>=" + ms;
			try {
				db.execSQL("UPDATE history SET status=1 WHERE " + s,
						urls.toArray(new String[urls.size()]));
			} catch(SQLiteDiskIOException io) {
				io.printStackTrace();
			}
		}
	}

	/**
	 * Returns up to MAX_QUERY_COUNT rows by most visits, leaving out URLs listed in mxquickdial
	 * with deletable 0.
	 */
	public static Cursor queryMostVisited() {

		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		String limit = "" + MAX_QUERY_COUNT;

		String postfix = "url NOT in (SELECT url FROM mxquickdial WHERE deletable= 0)";

		return db.query("history", DbTableNames.HISTORY_COLUMNS,
				postfix, null, null, null, "visits DESC", limit);
	}

	public static Cursor queryByKeyword(String keyword) {
		// The keyword is wrapped in % so it matches anywhere in the title or URL; % or _ inside
		// the keyword also act as LIKE wildcards.
		String pattern = "%" + keyword + "%";

		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		String limit = "" + MAX_QUERY_COUNT;
		return db.query("history", DbTableNames.HISTORY_COLUMNS,
				"( title LIKE ? OR url LIKE ? )",
				new String[] { pattern, pattern }, null, null,
				"last_visit DESC", limit);
	}

	/**
	 * Fills outItems and outGroups from the MAX_QUERY_COUNT newest rows. An id already in outItems
	 * reuses that item instead of reading the row again, which is why the view clears both
	 * containers first. New regular groups are appended in the order their first item is read,
	 * newest first.
	 */
	public static void loadHistoryGroups(final SparseArray<HistoryItem> outItems,
			final ArrayList<HistoryGroup> outGroups) {
		long t1 = System.currentTimeMillis();
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		String limit = "" + MAX_QUERY_COUNT;
		Cursor cur = db.query("history", DbTableNames.HISTORY_COLUMNS, null,
				null, null, null, "last_visit DESC",
				limit);
		if (cur != null) {
			int pos;

			String _id = "_id";
			pos = cur.getColumnIndex(_id);
			int nPos = cur.getColumnIndex("title");
			int urlPos = cur.getColumnIndex("url");
			int timePos = cur.getColumnIndex("last_visit");
			int visitsPos = cur.getColumnIndex("visits");
			int statusPos = cur.getColumnIndex("status");
			int faviconPos = cur.getColumnIndex("favicon");

			// A new cursor sits before the first row, so moveToNext visits every row starting at
			// the first.
			while (cur.moveToNext()) {
				HistoryItem item;
				int id = cur.getInt(pos);
				item = outItems.get(id);
				if (item == null) {
					item = new HistoryItem();
					String name = cur.getString(nPos);
					String url = cur.getString(urlPos);
					long time = cur.getLong(timePos);
					int visits = cur.getInt(visitsPos);
					int status = cur.getInt(statusPos);
					byte[] favicon = cur.getBlob(faviconPos);

					item.id = id;
					item.title = name;
					item.url = url;
					item.lastVisit = time;
					item.visits = visits;
					item.status = status;
					item.favicon = favicon;

					outItems.put(id, item);
				}

				attachToGroups(item, outGroups);
			}
			cur.close();
		}
		long t2 = System.currentTimeMillis();
		DebugLog.logTiming();
	}

	// Adds the item to every group that accepts it, creating the
	// "notclose" group and a group of its own when needed.
	private static ArrayList<HistoryGroup> attachToGroups(HistoryItem item,
			ArrayList<HistoryGroup> groups) {
		boolean foundGroup = true;
		ArrayList<HistoryGroup> matched = new ArrayList<HistoryGroup>();
		boolean notClosed = item.isNotClosed();
		Iterator<HistoryGroup> iterator = groups.iterator();
		boolean inNotClosedGroup = false;
		// Groups are tried in list order. A match on the not-closed group keeps the scan going so
		// the item can also join a regular group; a match on any other group ends it. foundGroup
		// turns false only when the list runs out, so an item that matched only the not-closed
		// group still gets a regular group of its own.
		while (true) {
			if (!iterator.hasNext()) {
				foundGroup = false;
				break;
			}
			HistoryGroup group = iterator.next();
			if (!group.addIfMatches(item)) {
				continue;
			}
			matched.add(group);
			if (group.type != HistoryGroup.TYPE_NOT_CLOSED) {
				break;
			}
			inNotClosedGroup = true;
		}
		// A not-closed item that matched no not-closed group gets one created at index 0, so that
		// group is listed first.
		if (notClosed && !inNotClosedGroup) {
			HistoryGroup group = new HistoryGroup(HistoryGroup.TYPE_NOT_CLOSED);
			group.key = "notclose";
			group.addItem(item);
			groups.add(0, group);
			matched.add(group);
		}
		if (!foundGroup) {
			// Runs when no regular group took the item, e.g. for the very first row read, when the
			// list is empty; the new group takes its time and key from this item.
			HistoryGroup group = new HistoryGroup();
			group.setTime(item.lastVisit);
			group.key = "" + item.getGroupKey();
			group.addItem(item);
			groups.add(group);
			matched.add(group);
		}
		return matched;
	}

	public static void deleteByUrl(String url) {
		CoreHelper.prepare();
		CoreHelper.execute(new DeleteByUrlTask(url));
	}

	/**
	 * Sets add_to_qa on every row with this URL, across all days, and returns how many rows
	 * changed.
	 */
	public static int updateQuickDialFlag(String url, int flag) {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		values.put("add_to_qa", flag);
		return db.update("history", values,
				"url=?", new String[] { url });
	}

	public static void flushPending() {
		CoreHelper.prepare();
		CoreHelper.execute(new FlushPendingTask());
	}

	/**
	 * Returns how many rows with this _id were removed.
	 */
	public static int deleteById(int id) {
		return DatabaseManager.getInstance().getDatabase().delete(
				"history", "_id=?", new String[] { "" + id });
	}

	public static int deleteAll() {
		return DatabaseManager.getInstance().getDatabase()
				.delete("history", null, null);
	}
}
