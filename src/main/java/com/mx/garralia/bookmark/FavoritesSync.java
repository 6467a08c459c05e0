/*
 * Writes the bookmark tree from the browser provider as nested XML, keeps a sync version for each
 * user in preferences, and starts a sync task in the background. sync stores the caller's context,
 * can show a progress dialog, and hands the one BookmarkSyncTask to TaskExecutor. That task and
 * SyncMessageHandler are both built with this instance. writeFolder needs context and xmlWriter
 * set before it runs, and it walks folders depth first from writeRootFolder. downloadContent is a
 * static POST helper that returns the response body as text, or null.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.mx.garralia.R;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.widget.MxProgressDialog;
import com.mx.melberio.AccountManager;
import com.mx.core.HandlerTask;
import com.mx.core.TaskExecutor;
import com.mx.util.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public final class FavoritesSync {
	/**
	 * One shared instance, created lazily by getInstance; the constructor is private.
	 */
	private static FavoritesSync instance;
	/**
	 * Set on each sync call and used by writeFolder and getSyncDirectory, so it holds the context
	 * from the most recent sync.
	 */
	Context context;

	/**
	 * Message codes, each a distinct value from 101 to 108, visible to the rest of the package.
	 */
	static final int MSG_XML_WRITTEN = 101;
	static final int MSG_UP_TO_DATE = 102;
	static final int MSG_SYNC_START = 103;
	static final int MSG_SYNC_END = 104;
	static final int MSG_SYNC_DONE = 105;
	static final int MSG_UPLOAD = 106;
	static final int MSG_DOWNLOAD = 107;
	static final int MSG_SYNC_FAILED = 108;

	/**
	 * Provider URI that writeFolder queries for child rows.
	 */
	private final String BOOKMARK_URI = "content://com.mx.garralia.kochavb.browserprovider/bookmark";
	private final String XML_FILE_NAME = "favorites.xml";
	private final String ZIP_FILE_NAME = "favorites.zip";
	private final String SYNC_DIR_NAME = "favorites";
	private final String COLUMN_ID = "_id";
	private final String COLUMN_PARENT = "parent";
	private final String COLUMN_TITLE = "title";
	private final String COLUMN_URL = "url";
	private final String COLUMN_SRC = "src";
	private final String COLUMN_VISITS = "visits";
	private final String COLUMN_TYPE = "type";
	private final String COLUMN_LAST_MODIFY = "last_modify";
	private final String COLUMN_POSITION = "position";
	private final String COLUMN_LEVEL = "level";

	/**
	 * Element names for folders and entries in the written XML; the ATTR_ strings are their
	 * attribute names.
	 */
	private final String TAG_FOLDER = "f";
	private final String TAG_ENTRY = "e";

	private final String ATTR_TITLE = "t";
	private final String ATTR_URL = "u";
	private final String ATTR_ID = "i";
	private final String ATTR_MODIFY_TIME = "ct";
	private final String ATTR_READ = "r";
	private final String ATTR_VISITS = "v";

	private final String COLUMN_MOST_FAVORITE = "most_favorite";
	private final String COLUMN_FAST_GROUP = "fast_group";
	private final String ATTR_SORT_CODE = "sc";
	private final String ATTR_MOST_FAVORITE = "m";

	Calendar calendar;
	SharedPreferences prefs;
	MxProgressDialog progressDialog = null;

	/**
	 * uid is replaced by the current user's id each time readLocalVersion runs; this class does
	 * not change the other strings.
	 */
	String uid = "uid";
	String key = "key";
	String device = "device";
	String versionKey = "version";
	String versionGet = "versionget";

	/**
	 * Last version read by getVersion; it starts at "0", and checkVersionChanged compares against
	 * it.
	 */
	String cachedVersion;
	// The version stored for this user when the running sync started.
	String localVersion;
	Intent intent;
	StringBuffer xmlBuffer;
	File xmlFile = null;
	/**
	 * Must be open before writeFolder runs; writeFolder writes to it but never opens or closes it.
	 */
	FileWriter xmlWriter = null;
	/**
	 * Scratch values set for each row in writeFolder; a type of 1 marks a folder.
	 */
	int currentType = 0;
	private int currentSrc = 0;
	/**
	 * Stays true unless sync is called with bSilent false, and only then is a progress dialog
	 * created.
	 */
	boolean silent = true;

	/**
	 * Prefers sync_favorites under MxBrowser on external storage when that storage is writable,
	 * otherwise under the app's files directory; returns null only when that files directory is
	 * null.
	 */
	File getSyncDirectory() {
		File externalDir = Environment.getExternalStorageDirectory();
		File baseDir;
		if (externalDir.canWrite()) {
			baseDir = new File(externalDir, "MxBrowser");
			if (!baseDir.exists()) {
				baseDir.mkdir();
			}
		} else {
			baseDir = context.getFilesDir();
		}
		File syncDir;
		if (baseDir != null) {
			syncDir = new File(baseDir, "sync_favorites");
			if (!syncDir.exists()) {
				syncDir.mkdir();
			}
		} else {
			syncDir = null;
		}
		return syncDir;
	}

	/**
	 * Parent id 0 is the top level, so this writes the whole tree.
	 */
	void writeRootFolder() {
		writeFolder(0);
	}

	public static FavoritesSync getInstance() {
		if (instance == null) {
			instance = new FavoritesSync();
		}
		return instance;
	}
	
	/**
	 * The handler and task are built at field initialization, so every sync call reuses the same
	 * task object.
	 */
	private Handler handler = new SyncMessageHandler(this);

	private HandlerTask syncListener = new BookmarkSyncTask(this, handler);

	private FavoritesSync() {
		this.cachedVersion = "0";
	}

	/**
	 * A non-silent call shows the dialog before queuing the task; a silent call queues the task
	 * with no UI.
	 */
	public final void sync(Context ctx, boolean bSilent) {
		this.context = ctx;
		silent = bSilent;
		// show sync dialog box
		if (!silent)
			progressDialog = MxProgressDialog.show(context, context
					.getString(R.string.app_name), context
					.getString(R.string.bookmark_syncing), true);
		TaskExecutor.getInstance().execute(syncListener);
	}
	
	/**
	 * The preferences file is named "version" plus the user id, so user 42 reads file version42,
	 * key version, with default "0". As a side effect it also stores the user id and prefs in
	 * fields.
	 */
	private String readLocalVersion(Context ctx){
		uid = AccountManager.getInstance().getCurrentUser().userId;
		prefs = ctx.getSharedPreferences("version" + uid, Context.MODE_PRIVATE);
		return prefs.getString("version", "0");
	}

	public final String getVersion(Context ctx) {
		cachedVersion = readLocalVersion(ctx);
		return cachedVersion;
	}

	/**
	 * With cachedVersion "0" and a stored "3", this starts a silent sync. cachedVersion changes
	 * only in getVersion, so the same difference keeps matching until getVersion runs.
	 */
	public final void checkVersionChanged(Context ctx) {
		String newVersion = readLocalVersion(ctx);
		if (newVersion != null && !newVersion.equals(cachedVersion)) {
			sync(ctx, true);
		}
	}

	/**
	 * Queries the rows whose parent equals id and writes each one in cursor order. Type 1 becomes
	 * a folder element, and its children are written by recursing on its _id before the closing
	 * tag. Any other type becomes a self-closing entry element. An IOException on one row is
	 * logged, and the loop moves on to the next row.
	 */
	private void writeFolder(int id) {

		String[] projection = new String[] { COLUMN_ID, COLUMN_PARENT,
				COLUMN_TITLE, COLUMN_URL, COLUMN_SRC, COLUMN_VISITS,
				COLUMN_TYPE, COLUMN_LAST_MODIFY, COLUMN_MOST_FAVORITE,
				COLUMN_FAST_GROUP };
		Cursor c = context.getContentResolver().query(Uri.parse(BOOKMARK_URI),
				projection, "parent=" + id, null, null);

		if (c.moveToFirst()) {
			do {
				currentType = c.getInt(c.getColumnIndex(COLUMN_TYPE));
				if (currentType == 1) {
					try {
						xmlWriter.write("<" + TAG_FOLDER + " ");
						// The folder's id attribute comes from the src column, while the recursion
						// uses _id.
						currentSrc = c.getInt(c.getColumnIndex(COLUMN_SRC));
						xmlWriter.write(String.format(ATTR_ID + "=\"%s\" ",
								currentSrc));
						// "&" is replaced first, so the entities added afterwards are not escaped
						// a second time: a<b&c becomes a&lt;b&amp;c.
						xmlWriter.write(String.format(
								ATTR_TITLE + "=\"%s\" ",
								c.getString(c.getColumnIndex(COLUMN_TITLE))
										.replace("&", "&amp;")
										.replace(">", "&gt;")
										.replace("<", "&lt;")
										.replace("'", "&apos;")
										.replace("\"", "&quot;")));
						// With fast_group 0 and src 7, the opening tag reads like <f i="7"
						// t="News" sc="0" ct="..."> and stays open for the children.
						xmlWriter.write(String.format(ATTR_SORT_CODE + "=\"%s\" ",
								c.getInt(c.getColumnIndex(COLUMN_FAST_GROUP))));
						xmlWriter.write(String.format(ATTR_MODIFY_TIME
								+ "=\"%s\">\n", c.getString(c
								.getColumnIndex(COLUMN_LAST_MODIFY))));
						writeFolder(c.getInt(c.getColumnIndex(COLUMN_ID)));
						xmlWriter.write("</" + TAG_FOLDER + ">\n");
					} catch (IOException ex) {
						ex.toString();
						DebugLog.error();
						ex.printStackTrace();
					}
				} else {
					try {
						xmlWriter.write("<" + TAG_ENTRY + " ");
						xmlWriter
								.write(String.format(ATTR_ID + "=\"%s\" ", c
										.getInt(c.getColumnIndex(COLUMN_SRC))));

						// Entry titles and urls use the same escaping as folder titles.
						xmlWriter.write(String.format(
								ATTR_TITLE + "=\"%s\" ",
								c.getString(c.getColumnIndex(COLUMN_TITLE))
										.replace("&", "&amp;")
										.replace(">", "&gt;")
										.replace("<", "&lt;")
										.replace("'", "&apos;")
										.replace("\"", "&quot;")));
						// Entries always get sort code 0, an empty b and zero at and ut, along
						// with visits, most_favorite and last_modify.
						xmlWriter.write(String.format(ATTR_SORT_CODE + "=\"0\" "));

						xmlWriter.write(String.format(
								ATTR_URL + "=\"%s\" ",
								c.getString(c.getColumnIndex(COLUMN_URL))
										.replace("&", "&amp;")
										.replace(">", "&gt;")
										.replace("<", "&lt;")
										.replace("'", "&apos;")
										.replace("\"", "&quot;")));

						xmlWriter.write(String.format(ATTR_VISITS + "=\"%s\" ",
								c.getInt(c.getColumnIndex(COLUMN_VISITS))));
						xmlWriter.write(String.format("b=\"\" "));
						xmlWriter.write(String.format(ATTR_MOST_FAVORITE+ "=\"%s\" ",c.getInt(c.getColumnIndex(COLUMN_MOST_FAVORITE))));
						xmlWriter.write(String.format(ATTR_MODIFY_TIME
								+ "=\"%s\" ", c.getString(c
								.getColumnIndex(COLUMN_LAST_MODIFY))));
						xmlWriter.write(String.format("at=\"0\" ut=\"0\"/>\n"));

					} catch (IOException ex) {
						ex.toString();
						DebugLog.error();
						ex.printStackTrace();
					}
				}

			} while (c.moveToNext());
		}
		c.close();
	};

	/**
	 * Posts postData to url and returns the decoded body only for an HTTP 200 response; a null
	 * response, any other status or any exception gives null.
	 */
	static String downloadContent(URL url, byte[] postData) {
		HttpClient httpClient = new HttpClient();

		HttpResponse resp = null;
		HttpEntity entity;
		String result = null;

		try {
			resp = httpClient.post(url.toString(),
					postData, 0);

			if (resp != null
					&& resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				entity = resp.getEntity();
				byte[] respContent = EntityUtils.toByteArray(entity);

				// A gzipped body is decompressed before decoding, and a missing charset falls back
				// to UTF-8.
				if (HttpClient.isGzipped(resp))
					respContent = HttpClient.decompress(respContent);

				// retrieve charset
				String charSet = EntityUtils.getContentCharSet(entity);

				if (charSet == null)
					charSet = "UTF-8";

				result = new String(respContent, charSet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
