package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one download row over HTTP into "<_data>.tmp" and renames it to _data when done. It writes
 * status (192 running, 193 paused, 200 done, the HTTP code for 4xx/5xx replies, 495 for a broken
 * connection, 492 when the file can't be written), total_bytes, current_bytes and the bytes per second
 * into the row. Control 1 pauses it, keeping the partial file when the server takes ranges, so that it
 * goes on from the bytes on disk; otherwise it drops them (the list's cancel) and starts again. A
 * deleted row cancels it.
 */
final class DownloadWorker implements Runnable {
	/** Rows a worker picks up: plain HTTP downloads that should run. */
	private static final String RUNNABLE = "control=0 AND status IN (190,192,193)"
			+ " AND (type IS NULL OR type='normal')";

	static final Map<Long, DownloadWorker> running = new HashMap<Long, DownloadWorker>();

	private final Context context;
	private final long id;
	private final Uri uri;
	/** Set when a row's status or control changed, so the running download reads its row again. */
	private volatile boolean recheck;

	private DownloadWorker(Context context, long id) {
		this.context = context;
		this.id = id;
		uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
	}

	static File partFile(String data) {
		return new File(data + ".tmp");
	}

	/** Makes running downloads read their control again and starts a worker for each row that should run. */
	static void onChange(Context context) {
		synchronized (running) {
			for (DownloadWorker worker : running.values()) {
				worker.recheck = true;
			}
		}
		Cursor c = context.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "_id" },
				RUNNABLE, null, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			long id = c.getLong(0);
			synchronized (running) {
				if (!running.containsKey(id)) {
					DownloadWorker worker = new DownloadWorker(context.getApplicationContext(), id);
					running.put(id, worker);
					new Thread(worker, "download-" + id).start();
				}
			}
		}
		c.close();
	}

	@Override
	public void run() {
		try {
			download();
		} catch (RuntimeException e) {
			finish(491, 0, 0);
		} finally {
			synchronized (running) {
				running.remove(id);
			}
			// A resume that came while this worker was stopping starts here.
			onChange(context);
		}
	}

	/** The row's control, or -1 when the row is gone. */
	private int readControl() {
		Cursor c = context.getContentResolver().query(uri, new String[] { "control" }, null, null, null);
		int control = c != null && c.moveToFirst() ? c.getInt(0) : -1;
		if (c != null) {
			c.close();
		}
		return control;
	}

	private void write(ContentValues values) {
		context.getContentResolver().update(uri, values, null, null);
	}

	private void finish(int status, long current, long total) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("current_bytes", current);
		values.put("total_bytes", total);
		values.put("last_second_total_bytes", 0);
		write(values);
	}

	private void download() {
		Cursor c = context.getContentResolver().query(uri, new String[] { "uri", "_data", "useragent",
				"cookiedata", "referer", "mimetype", "supportrange", "control" }, null, null, null);
		if (c == null) {
			return;
		}
		if (!c.moveToFirst() || c.getInt(7) != 0) {
			c.close();
			return;
		}
		String address = c.getString(0);
		String data = c.getString(1);
		String userAgent = c.getString(2);
		String cookie = c.getString(3);
		String referer = c.getString(4);
		String mimeType = c.getString(5);
		boolean supportRange = c.getInt(6) != 0;
		c.close();

		File file = new File(data);
		File part = partFile(data);
		long offset = supportRange && part.exists() ? part.length() : 0;
		long done = offset;
		long total = 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Accept-Encoding", "identity");
			if (!TextUtils.isEmpty(userAgent))
				conn.setRequestProperty("User-Agent", userAgent);
			if (!TextUtils.isEmpty(cookie))
				conn.setRequestProperty("Cookie", cookie);
			if (!TextUtils.isEmpty(referer))
				conn.setRequestProperty("Referer", referer);
			if (offset > 0)
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			int code = conn.getResponseCode();
			if (code != 200 && code != 206) {
				part.delete();
				finish(code >= 400 && code < 600 ? code : 494, 0, 0);
				return;
			}
			long length = conn.getContentLength();
			if (code == 206) {
				String range = conn.getHeaderField("Content-Range");
				int slash = range == null ? -1 : range.lastIndexOf('/');
				total = slash >= 0 && !range.endsWith("*") ? Long.parseLong(range.substring(slash + 1).trim())
						: length < 0 ? 0 : offset + length;
			} else {
				// The whole file again: the server ignored the range or none was asked for.
				offset = 0;
				done = 0;
				total = length < 0 ? 0 : length;
			}
			ContentValues start = new ContentValues();
			start.put("status", 192);
			start.put("total_bytes", total);
			start.put("current_bytes", done);
			boolean ranges = code == 206 || "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"));
			start.put("supportrange", ranges ? 1 : 0);
			if (mimeType == null && conn.getContentType() != null)
				start.put("mimetype", conn.getContentType().split(";")[0].trim());
			write(start);

			part.getParentFile().mkdirs();
			OutputStream out;
			try {
				out = new FileOutputStream(part, offset > 0);
			} catch (FileNotFoundException e) {
				finish(492, 0, total);
				return;
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				long lastTime = System.currentTimeMillis();
				long lastBytes = done;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					boolean second = now - lastTime >= 1000;
					if (recheck || second) {
						recheck = false;
						int control = readControl();
						if (control < 0) { // cancelled: the row is gone
							out.close();
							part.delete();
							return;
						}
						if (control == 1 && done != total) {
							out.close();
							if (!ranges) { // the list cancelled it: a restart can't use these bytes
								part.delete();
								done = total = 0;
							}
							finish(193, done, total);
							return;
						}
					}
					if (second) {
						ContentValues progress = new ContentValues();
						progress.put("current_bytes", done);
						progress.put("last_second_total_bytes", (done - lastBytes) * 1000 / (now - lastTime));
						write(progress);
						lastTime = now;
						lastBytes = done;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (total > 0 && done < total) {
				throw new IOException("connection closed at " + done + " of " + total);
			}
			if (readControl() < 0) {
				part.delete();
				return;
			}
			file.delete();
			if (!part.renameTo(file)) {
				finish(492, done, total);
				return;
			}
			finish(200, done, done);
		} catch (IOException e) {
			// A retry after an error starts from byte 0.
			part.delete();
			finish(495, 0, total);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
