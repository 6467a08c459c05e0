package com.mx.garralia.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mx.core.TaskExecutor;
import com.mx.garralia.R;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.resend.DSNDDataSender;
import com.mx.garralia.cloud.resend.model.ResendItem;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.download.DownloadInitializer;
import com.mx.garralia.widget.MxAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends files from the download list: to an online device (uploaded, then MxDataTransfer's
 * message) or to the cloud disk for the user's other devices. The row's status shows the transfer:
 * 2500 sending, 2000 sent, 1990 stopped or failed, which a tap on the row starts again.
 */
public final class CloudFileTransfer {
	/** Rows whose transfer was stopped: its result is dropped. */
	private static final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	/** At cloud start: transfers that the last stop cut off show as stopped. */
	public static void refresh(Context context, boolean notify) {
		ContentValues values = new ContentValues();
		values.put("status", 1990);
		context.getContentResolver().update(DownloadContract.CONTENT_URI, values, "status>=2500 AND status<3000", null);
		if (notify) {
			DownloadInitializer.refreshDownloadList(context);
		}
	}

	/** Uploads the row's file under app for the item's online device, then sends the item's message. */
	public static void sendLocalFile(final Context context, final String app, final Uri uri, final ResendItem item) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String path = start(context, uri);
				if (item.cloudKey == null) {
					item.cloudKey = new CloudItemKey(item.fileName, item.type, path).toString();
				}
				byte[] data = path == null ? null : read(path);
				int code = data == null ? -15 : CloudSyncManager.getInstance().upload(item.userId, app, item.fileName,
						item.cloudKey, data, null, null, null, null);
				if (finish(context, uri, code)) {
					item.status = "uploaded";
					MxDataTransfer.getInstance().sendMessage(item);
				} else if (!cancelled.remove(uri.toString())) {
					new DSNDDataSender(context).handleSendDataError(item);
				}
			}
		});
	}

	/** Leaves the row's file on the cloud disk for the user's other devices. */
	public static void shareLocalFile(final Context context, final Uri uri) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String path = start(context, uri);
				int code = path == null ? -15 : store(path, new File(path).getName());
				if (!finish(context, uri, code) && !cancelled.remove(uri.toString())) {
					showFailed(context);
				}
			}
		});
	}

	/** Leaves a file (an image, or any file) on the cloud disk for the user's other devices. */
	public static void sendFile(final Context context, final String name, final String path) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (store(path, name) != 0) {
					showFailed(context);
				}
			}
		});
	}

	/** Stops the row's transfer: it shows as stopped and its result is dropped. */
	public static void cancelTransfer(Context context, Uri uri, boolean notify) {
		cancelled.add(uri.toString());
		setStatus(context, uri, 1990);
		if (notify) {
			DownloadInitializer.refreshDownloadList(context);
		}
	}

	/** Starts a stopped row again; its file then goes to the cloud disk. */
	public static void startTransfer(Context context, Uri uri, boolean notify) {
		cancelled.remove(uri.toString());
		shareLocalFile(context, uri);
		if (notify) {
			DownloadInitializer.refreshDownloadList(context);
		}
	}

	/** Tells the user the cloud needs an account; OK opens the sign-in screen. */
	public static void showDialog(final Context context, int title, int message) {
		new MxAlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, AccountActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	private static int store(String path, String name) {
		int dot = name.lastIndexOf('.');
		String type = CloudUtils.getFileType(dot < 0 ? "" : name.substring(dot + 1)) == 3 ? "image" : "file";
		byte[] data = read(path);
		return data == null ? -15 : CloudDiskTransfer.getInstance().store(type, name, path, data, null, null);
	}

	/** Marks the row as sending and returns its file, or null when the file is gone. */
	private static String start(Context context, Uri uri) {
		String path = null;
		Cursor c = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		if (CloudUtils.checkFile(path) != 0) {
			return null;
		}
		setStatus(context, uri, 2500);
		return path;
	}

	/** Marks the row as sent or stopped, unless its transfer was stopped meanwhile; true when sent. */
	private static boolean finish(Context context, Uri uri, int code) {
		if (cancelled.contains(uri.toString())) {
			return false;
		}
		setStatus(context, uri, code == 0 ? 2000 : 1990);
		return code == 0;
	}

	private static void setStatus(Context context, Uri uri, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		context.getContentResolver().update(uri, values, null, null);
	}

	private static byte[] read(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (Exception e) {
			return null;
		}
	}

	private static void showFailed(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, R.string.cloud_send_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
