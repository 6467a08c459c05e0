package com.mx.garralia.cloud.resend;

import android.os.AsyncTask;

import com.mx.garralia.cloud.resend.model.ResendItem;
import com.mx.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a page's image (sent with the page as Referer) to the download cache, then goes on
 * with its send: uploaded for an online device, left on the cloud disk for an offline one.
 */
final class DownloadPictureTask extends AsyncTask<String, Void, Boolean> {
	final DSNDDataSender sender;
	final String url;
	final String file;
	final String referer;
	final ResendItem item;
	final boolean online;
	final String name;

	DownloadPictureTask(DSNDDataSender sender, String url, String file, String referer, ResendItem item,
			boolean online, String name) {
		this.sender = sender;
		this.url = url;
		this.file = file;
		this.referer = referer;
		this.item = item;
		this.online = online;
		this.name = name;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (referer != null) {
				c.setRequestProperty("Referer", referer);
			}
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			new File(file).getParentFile().mkdirs();
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			DebugLog.error();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (!done) {
			sender.handleSendDataError(item);
			return;
		}
		item.filePath = file;
		item.fileName = name;
		item.status = "downloaded";
		if (online) {
			sender.uploadImageByLan(item, new File(file).getName(), file);
		} else {
			sender.sendItem(item);
		}
	}
}
