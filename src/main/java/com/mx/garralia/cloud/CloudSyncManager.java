package com.mx.garralia.cloud;

import android.net.Uri;

import com.mx.core.TaskExecutor;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.cloud.filesync.FileSyncReturnTask;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.melberio.AccountManager;
import com.mx.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The user's cloud file store on the transfer server: bytes are kept per user and app ("dsnd",
 * "disk", "usnd", "tbsc") under a key, at /file/<user>/<app>/<key> (PUT stores, GET serves, DELETE
 * removes). Uploads run on the TaskExecutor and end in the result callback. An app started with
 * startSync is mirrored: what it uploads or deletes is written to or removed from its local
 * directory too, and transfers that bring no callback report to the one it registered.
 */
public final class CloudSyncManager {
	public static final String FILE_URL = "https://transfile-s.cloud.example/file/";
	private static final int CHUNK = 64 * 1024;
	private static CloudSyncManager instance;

	/** An app being mirrored: its local directory and the callback its transfers default to. */
	private static final class SyncApp {
		String dir;
		SimpleFileSyncCallback callback;
		Object tag;
	}

	private final HashMap<String, SyncApp> apps = new HashMap<String, SyncApp>();
	/** Every directory mirrored since the last clear. */
	private final HashSet<String> dirs = new HashSet<String>();

	public static synchronized CloudSyncManager getInstance() {
		if (instance == null) {
			instance = new CloudSyncManager();
		}
		return instance;
	}

	/** The address of a stored file, which a browser tab can open as it is. */
	public static String getFileUrl(String userId, String app, String key) {
		return FILE_URL + Uri.encode(userId) + "/" + Uri.encode(app) + "/" + Uri.encode(trim(key), "/");
	}

	/**
	 * Starts mirroring app to localDir for the logged-in user; 0 ok, -1 when nobody is logged in.
	 * Only the result callback is kept: the interval, the progress and change callbacks and the two
	 * flags belong to a periodic two-way sync that no caller turns on (0, false, false).
	 */
	public synchronized int startSync(String app, String localDir, int interval, SimpleFileSyncCallback progress,
			Object progressTag, SimpleFileSyncCallback result, Object resultTag, SimpleFileSyncCallback change,
			Object changeTag, boolean wifiOnly, boolean twoWay) {
		if (AccountManager.isCurrentAnonymous()) {
			return -1;
		}
		SyncApp syncApp = new SyncApp();
		syncApp.dir = localDir;
		syncApp.callback = result;
		syncApp.tag = resultTag;
		apps.put(app, syncApp);
		dirs.add(localDir);
		return 0;
	}

	public synchronized void stopSync(String app) {
		apps.remove(app);
	}

	/** Stops mirroring every app. */
	public synchronized void stop() {
		apps.clear();
	}

	/** Deletes the mirrored copies, which belong to the user who was logged in. */
	public synchronized void clear() {
		for (String dir : dirs) {
			deleteTree(new File(dir), false);
		}
		dirs.clear();
	}

	/** Queues the upload of the file at path; result -15 when there is no such file. */
	public FileSyncReturnTask uploadFile(final String userId, final String app, final String name, final String key,
			final String path, final SimpleFileSyncCallback progress, final Object progressTag,
			final SimpleFileSyncCallback result, final Object resultTag) {
		int check = CloudUtils.checkFile(path);
		if (check != 0) {
			return new FileSyncReturnTask(key, check);
		}
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				byte[] data;
				try {
					data = Files.readAllBytes(new File(path).toPath());
				} catch (IOException e) {
					report(app, result, resultTag, key, -15);
					return;
				}
				upload(userId, app, name, key, data, progress, progressTag, result, resultTag);
			}
		});
		return new FileSyncReturnTask(key, 0);
	}

	/** Queues the upload of the first len bytes of data. */
	public FileSyncReturnTask uploadBytes(final String userId, final String app, final String name, final String key,
			byte[] data, int len, final SimpleFileSyncCallback progress, final Object progressTag,
			final SimpleFileSyncCallback result, final Object resultTag) {
		final byte[] copy = new byte[len];
		System.arraycopy(data, 0, copy, 0, len);
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				upload(userId, app, name, key, copy, progress, progressTag, result, resultTag);
			}
		});
		return new FileSyncReturnTask(key, 0);
	}

	/** Uploads on the calling thread and returns the result that the callback also gets. */
	public int upload(String userId, String app, String name, String key, byte[] data, SimpleFileSyncCallback progress,
			Object progressTag, SimpleFileSyncCallback result, Object resultTag) {
		int code;
		try {
			HttpURLConnection c = open(userId, app, key, "&name=" + Uri.encode(name == null ? "" : name));
			c.setRequestMethod("PUT");
			c.setDoOutput(true);
			c.setFixedLengthStreamingMode(data.length);
			OutputStream out = c.getOutputStream();
			for (int done = 0; done < data.length;) {
				int n = Math.min(CHUNK, data.length - done);
				out.write(data, done, n);
				done += n;
				if (progress != null) {
					progress.onProgress(progressTag, key, done, data.length);
				}
			}
			out.close();
			code = c.getResponseCode() == HttpURLConnection.HTTP_OK ? 0 : c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			DebugLog.error();
			code = -1;
		}
		if (code == 0) {
			mirror(app, key, data);
		}
		report(app, result, resultTag, key, code);
		return code;
	}

	/** Deletes the logged-in user's file at path, on the server too when remote; returns the result. */
	public int deleteFile(String app, String path, SimpleFileSyncCallback callback, Object tag, boolean remote) {
		int code = 0;
		if (remote) {
			try {
				HttpURLConnection c = open(AccountManager.getCurrentUserId(), app, path, "");
				c.setRequestMethod("DELETE");
				code = c.getResponseCode() == HttpURLConnection.HTTP_OK ? 0 : c.getResponseCode();
				c.disconnect();
			} catch (IOException e) {
				DebugLog.error();
				code = -1;
			}
		}
		SyncApp syncApp = syncApp(app);
		if (syncApp != null) {
			new File(syncApp.dir, trim(path)).delete();
		}
		report(app, callback, tag, path, code);
		return code;
	}

	private static HttpURLConnection open(String userId, String app, String key, String query) throws IOException {
		String url = getFileUrl(userId, app, key) + "?authapp=" + AppEnvironment.schemePrefix + "&authkey="
				+ Uri.encode(AccountManager.getHashKey()) + query;
		return (HttpURLConnection) new URL(url).openConnection();
	}

	private synchronized SyncApp syncApp(String app) {
		return apps.get(app);
	}

	private void mirror(String app, String key, byte[] data) {
		SyncApp syncApp = syncApp(app);
		if (syncApp == null) {
			return;
		}
		File file = new File(syncApp.dir, trim(key));
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			DebugLog.error();
		}
	}

	private void report(String app, SimpleFileSyncCallback callback, Object tag, String key, int code) {
		if (callback == null) {
			SyncApp syncApp = syncApp(app);
			if (syncApp == null || syncApp.callback == null) {
				return;
			}
			callback = syncApp.callback;
			tag = syncApp.tag;
		}
		callback.onResult(tag, key, code);
	}

	private static String trim(String key) {
		return key.startsWith("/") ? key.substring(1) : key;
	}

	private static void deleteTree(File file, boolean self) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child, true);
			}
		}
		if (self) {
			file.delete();
		}
	}
}
