/*
 * Handles taps on a download row's control button. It reads the row id from the button's
 * DownloadItemTag and fetches the row's control, status, path, range support and type from the
 * provider. Depending on those values, it copies text, restarts, pauses or stops the row, or hands
 * it to CloudFileTransfer. Plain downloads are driven by writing control and status back to the
 * provider or through DownloadInitializer. Unless a branch returns early, the list is refreshed at
 * the end.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudFileTransfer;
import com.mx.util.DebugLog;
import com.mx.util.FileUtils;

import java.io.File;

final class DownloadItemClickListener implements View.OnClickListener {
	final DownloadCursorAdapter adapter;
	
	DownloadItemClickListener(DownloadCursorAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * The cast below relies on DownloadCursorAdapter.bindView, which sets a DownloadItemTag on the
	 * button at every bind.
	 */
	@Override
	public void onClick(View v) {
		// 获取DownloadItemTag
		DownloadItemTag tag = (DownloadItemTag) v.getTag();
		// 根据DownloadItemTag获取下载项的id
		int downloadId = tag.downloadId;
		DownloadInitializer.logDownloadId(adapter.context, downloadId);
		// 根据id获取数据库中的control，filename，status等
		String logStr = "current id:" + String.valueOf(downloadId);
		DebugLog.info();
		Cursor cursor = adapter.context.getContentResolver().query(
		        ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId),
		        new String[] { "control", "status", "_data",
		                "supportrange", "type" }, null, null, null);
		if (null != cursor && cursor.moveToFirst()) {
			int control = cursor.getInt(cursor.getColumnIndex("control"));
			String filename = cursor.getString(cursor.getColumnIndex("_data"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int supportRange = cursor.getInt(cursor.getColumnIndex("supportrange"));
			// Only type uses the throwing lookup; the other reads rely on the five-column
			// projection above.
			String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
			// every value is read, so the cursor goes before any return below
			cursor.close();
			// 如果是文本按钮，将文本内容复制到剪贴板，然后返回
			if (tag.previewText) {
				if (TextUtils.isEmpty(filename))
					return;
				File txtFile = new File(filename);
				// 大于300KB，不支持复制
				if (txtFile.length() > 300 * 1024) {
					// The limit is 307200 bytes; a larger file returns with no toast.
					return;
				}
				String txtContent = FileUtils.readTextContent(filename);
				if (txtContent != null) {
					ClipboardManager cm = (ClipboardManager) adapter.context
					        .getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(txtContent);
					Toast.makeText(adapter.context, R.string.text_copy_to_clipboard,
					        Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(adapter.context, R.string.canot_copy_to_clipboard,
					        Toast.LENGTH_SHORT).show();
				}
				return;
			}

			// A null or empty type counts as a plain download; the normal_* variants fall to the
			// other-types branch below.
			if (TextUtils.isEmpty(type) || "normal".equals(type)) {
				// Completed rows (200–249), the error reset below and the text preview all return
				// without refreshing the list.
				if (status >= 200 && status < 250) { // 当前为下载成功状态
					return;
				} else if (status >= 400 && status < 600) { // 当前为下载失败状态，重新下载
					// Deletes the partial file, then zeroes the byte counts, status and control in
					// a single update.
					String tempFileName = filename;
					logStr = "refresh download,id=" + downloadId + ",delete file="
					        + tempFileName;
					DebugLog.debug();
					if (null != tempFileName) {
						File tempFile = new File(tempFileName);
						if (tempFile.exists()) {
							tempFile.delete();
						}
					}
					// 更新下载控制为开始，总大小，当前已下载大小，下载状态
					ContentValues value = new ContentValues();
					value.put("total_bytes", 0);
					value.put("current_bytes", 0);
					value.put("status", 0);
					value.put("control", 0);
					adapter.context.getContentResolver().update(
					        ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId), value,
					        null, null);
					return;
				} else if (status == 700 || status == 0) {
					// 重新启动该下载
					DownloadInitializer.resumeDownload(adapter.context, downloadId, control, supportRange,
					        filename);
				} else if (DownloadContract.isPending(status) || status == 190) {
					// 停止下载该项，如果支持断点续传，暂停之，如果不支持断点续传，则取消该下载
					if (supportRange == 0) {
						// With no range support, the row gets status 193 and control 1 with its
						// counts cleared, and its file is deleted; the else branch only sets
						// control to 1 and keeps the file.
						DebugLog.trace();
						logStr = "stop download,id=" + downloadId + ",delete file=" + filename;
						DebugLog.debug();
						// 更新总大小，当前已下载大小，下载状态和下载控制
						ContentValues value = new ContentValues();
						value.put("total_bytes", 0);
						value.put("current_bytes", 0);
						value.put("status", 193);
						value.put("control", 1);
						adapter.context.getContentResolver().update(
						        ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId), value,
						        null, null);
						if (filename != null) {
							// 删除文件
							File tempFile = new File(filename);
							if (tempFile.exists()) {
								logStr = "stop download,id=" + downloadId + ",file deleted = "
								        + tempFile.delete();
								DebugLog.debug();
							}
						}
					} else {
						DownloadInitializer.setDownloadControl(adapter.context, downloadId,
						        1);
					}
				} else if (193 == status
				        || 190 == status) {
					// Deletes the file before setting control to 0.
					FileUtils.deleteFile(filename);
					DownloadInitializer.setDownloadControl(adapter.context, downloadId,
					        0);
				}
			} else if ("disk".equals(type) || "dsnd_file".equals(type) || "usnd_file".equals(type)
					|| "normal_usnd".equals(type) || "normal_disk".equals(type)
					|| "normal_dsnd".equals(type) || "local_send".equals(type)) {
				// For these types, 2000 and 200–299 do nothing. Custom, 1991 or isStopped statuses
				// cancel through CloudFileTransfer, and 1990 or 192 start it; each call passes the
				// row URI.
				if (DownloadContract.isStatus2000(status) || DownloadContract.isSuccess(status)) {
					return;
				} else if (DownloadContract.isStatus3500To4000(status) || DownloadContract.isStatus2500To3000(status) 
						|| DownloadContract.isStatus1991(status) || DownloadContract.isStopped(status)) {
					// The logged value is the id offset by 61440; for example, id 5 logs 61445.
					DownloadInitializer
					        .logDownloadId(adapter.context, 61440 + downloadId);

					CloudFileTransfer.cancelTransfer(adapter.context,
					        ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId), true);
				} else if(DownloadContract.isStatus1990(status) 
						|| 192 == status) {
					CloudFileTransfer.startTransfer(adapter.context,
					        ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId), true);
				}
			}
		} else if (null != cursor) {
			// When the query returns no row, the cursor is only closed and the list refreshed.
			cursor.close();
		}
		// 刷新下载界面
		DownloadInitializer.refreshDownloadList(adapter.context);
	}
}
