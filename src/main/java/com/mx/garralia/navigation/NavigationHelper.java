package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.mx.garralia.DatabaseManager;
import com.mx.garralia.R;
import com.mx.garralia.history.HistoryDao;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.utils.BitmapUtils;
import com.mx.core.AppBroadcaster;

/**
 * The quick-dial store over DatabaseManager's database: table mxquickdial holds one row per dial
 * (source 1 the browser's own dials, 2 the user's, 6 add-ons, whose url is the package name);
 * mxquickdial_carousel holds the further entries a dial shows in turn. The first time the table is
 * empty it gets the default dials.
 */
public final class NavigationHelper {
	private static final String TABLE = "mxquickdial";
	private static final String CAROUSEL_TABLE = "mxquickdial_carousel";
	private static final String[] DIAL_COLUMNS = new String[] { "_id", "quickdial_id", "url", "icon_url", "icon",
			"title", "position", "source", "screen", "deletable" };

	/** The default dials (title, address): browser dials with ids 1, 2, ... in this order. */
	private static final String[][] DEFAULT_DIALS = new String[][] { { "Google", "http://www.google.com/" },
			{ "YouTube", "http://www.youtube.com/" }, { "Wikipedia", "http://www.wikipedia.org/" },
			{ "Amazon", "http://www.amazon.com/" }, { "Facebook", "http://www.facebook.com/" },
			{ "Twitter", "http://twitter.com/" } };

	private static SQLiteDatabase db() {
		return DatabaseManager.getInstance().getDatabase();
	}

	/** Opens the database; while the quick-dial table is empty, fills it with the default dials. */
	public static synchronized void prepareDatabase() {
		if (DatabaseUtils.queryNumEntries(db(), TABLE) > 0) {
			return;
		}
		for (int i = 0; i < DEFAULT_DIALS.length; i++) {
			addDial(i + 1, DEFAULT_DIALS[i][0], DEFAULT_DIALS[i][1], null, null, 1, i, true, false, "normal", null, 0,
					false);
		}
	}

	/** Inserts a dial; id is the browser's id of the dial (-1 for others). Returns the row id, -1 on failure. */
	public static long addDial(int id, String title, String url, byte[] icon, String iconUrl, int source, int position,
			boolean deletable, boolean deleted, String screen, String language, int flag, boolean userModified) {
		ContentValues values = new ContentValues();
		values.put("quickdial_id", id);
		values.put("title", title);
		values.put("url", url);
		values.put("icon", icon);
		values.put("icon_url", iconUrl);
		values.put("source", source);
		values.put("position", position);
		values.put("deletable", deletable ? 1 : 0);
		values.put("deleted", deleted ? 1 : 0);
		values.put("screen", screen);
		values.put("language", language);
		values.put("flag", flag);
		values.put("user_modified", userModified ? 1 : 0);
		return db().insert(TABLE, null, values);
	}

	public static void insertDial(QuickDialItemData item) {
		addDial(item.id, item.title, item.url, item.iconBytes, item.iconUrl, item.source, item.position,
				item.deletable, item.deleted, item.screen, item.language, item.flag, item.userModified);
	}

	/** Adds a user dial after the last one; returns the row id, -1 on failure. */
	static long addUserDial(String title, String url, byte[] icon, String iconUrl) {
		return addDial(-1, title, url, icon, iconUrl, 2, nextPosition(), true, false, "normal", null, 0, false);
	}

	private static int nextPosition() {
		return (int) DatabaseUtils.longForQuery(db(), "SELECT IFNULL(MAX(position), -1) + 1 FROM " + TABLE, null);
	}

	/** Adds a page from a menu (history, bookmarks) and says whether it was added or was there already. */
	public static void add(Context context, String title, String url) {
		if (isInQuickDial(url)) {
			Toast.makeText(context, R.string.toast_already_in_quickdial, Toast.LENGTH_SHORT).show();
		} else if (addUserDial(title, url, null, null) != -1) {
			Toast.makeText(context, R.string.toast_added_to_quickdial_success, Toast.LENGTH_SHORT).show();
			onQuickDialAdded();
		}
	}

	/** Adds an add-on's dial (its url is the package name); returns the row id, -1 on failure. */
	public static long add(String title, String packageName, Bitmap icon) {
		long row = addDial(-1, title, packageName, icon == null ? null : BitmapUtils.toByteArray(icon), null, 6,
				nextPosition(), true, false, "normal", null, 0, false);
		if (row != -1) {
			onQuickDialAdded();
		}
		return row;
	}

	/** Adds the dial of a newly installed add-on, titled with its label. */
	public static long insertAddon(String packageName, String signature, String versionName) {
		String title = packageName;
		try {
			PackageManager pm = PreferenceManager2.getInstance().getContext().getPackageManager();
			title = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// not installed after all: the package name stands as the title
		}
		return addDial(-1, title, packageName, null, null, 6, nextPosition(), true, false, "normal", null, 0, false);
	}

	/** Shows the deleted dials of the package (its url) again. */
	public static void resetPackage(String packageName) {
		ContentValues values = new ContentValues();
		values.put("deleted", 0);
		db().update(TABLE, values, "url=?", new String[] { packageName });
	}

	/** Whether a shown dial has this address (or, for add-ons, package name). */
	public static boolean isInQuickDial(String url) {
		return DatabaseUtils.queryNumEntries(db(), TABLE, "url=? AND deleted=0", new String[] { url }) > 0;
	}

	/**
	 * Deletes the dial in the row: removes the row, or (removeRow false: browser dials) marks it
	 * deleted, so that it stays known. Returns the number of rows changed (0: failure).
	 */
	public static int deleteQuickDial(int rowId, boolean removeRow) {
		String[] args = new String[] { String.valueOf(rowId) };
		int count;
		if (removeRow) {
			count = db().delete(TABLE, "_id=?", args);
		} else {
			ContentValues values = new ContentValues();
			values.put("deleted", 1);
			count = db().update(TABLE, values, "_id=?", args);
		}
		// the history pages' in-quick-dial marks follow
		HistoryDao.flushPending();
		return count;
	}

	/** Removes every dial of the address. */
	public static void removeFromDatabase(Context context, String url) {
		db().delete(TABLE, "url=?", new String[] { url });
		HistoryDao.flushPending();
	}

	public static int update(ContentValues values, int rowId) {
		return db().update(TABLE, values, "_id=?", new String[] { String.valueOf(rowId) });
	}

	/** The shown dials for the language (and those for every language), in their order. */
	public static Cursor queryQuickDials(String language) {
		return db().query(TABLE, DIAL_COLUMNS,
				"deleted=0 AND (language IS NULL OR language='' OR language='null' OR language=?)",
				new String[] { language }, null, null, "position ASC, _id ASC");
	}

	public static Cursor queryCarousels() {
		return db().query(CAROUSEL_TABLE, null, null, null, null, null, "carousel_pos ASC");
	}

	/** Tells the views that show quick dials ("qd") or reader channels ("rss") that they changed. */
	public static void notifyChanged(String type) {
		Intent intent = new Intent("com.mx.garralia.user.quickdial.updated");
		intent.putExtra("type", type);
		AppBroadcaster.getInstance().sendBroadcast(intent);
	}

	/** After a dial was added anywhere: the home views load the dials again. */
	public static void onQuickDialAdded() {
		notifyChanged("qd");
	}
}
