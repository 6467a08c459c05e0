package com.mx.garralia.download;

/** The tag of a row's control button: which download it acts on, and whether it copies the row's text. */
final class DownloadItemTag {
	final DownloadCursorAdapter adapter;
	final int downloadId;
	final boolean previewText;

	DownloadItemTag(DownloadCursorAdapter adapter, int downloadId, boolean previewText) {
		this.adapter = adapter;
		this.downloadId = downloadId;
		this.previewText = previewText;
	}
}
