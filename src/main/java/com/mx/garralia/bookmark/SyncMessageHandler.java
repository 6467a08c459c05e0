package com.mx.garralia.bookmark;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.mx.garralia.R;

/**
 * Shows the bookmark sync's progress: the dialog's message while it uploads or downloads, and on
 * the end the dialog goes and a non-silent sync tells its result.
 */
final class SyncMessageHandler extends Handler {
	final FavoritesSync sync;

	SyncMessageHandler(FavoritesSync sync) {
		super(Looper.getMainLooper());
		this.sync = sync;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case FavoritesSync.MSG_XML_WRITTEN:
			SyncResumeState.getInstance(sync.context).setPending();
			break;
		case FavoritesSync.MSG_UPLOAD:
			setMessage(R.string.bookmark_sync_uploading);
			break;
		case FavoritesSync.MSG_DOWNLOAD:
			setMessage(R.string.bookmark_sync_downloading);
			break;
		case FavoritesSync.MSG_UP_TO_DATE:
			dismiss();
			tell(R.string.bookmark_sync_up_to_date);
			break;
		case FavoritesSync.MSG_SYNC_END:
			dismiss();
			break;
		case FavoritesSync.MSG_SYNC_DONE:
			SyncResumeState.getInstance(sync.context).reset();
			tell(R.string.bookmark_sync_done);
			break;
		case FavoritesSync.MSG_SYNC_FAILED:
			tell(R.string.bookmark_sync_failed);
			break;
		}
	}

	private void setMessage(int text) {
		if (sync.progressDialog != null) {
			sync.progressDialog.setMessage(sync.context.getString(text));
		}
	}

	private void dismiss() {
		if (sync.progressDialog != null) {
			sync.progressDialog.dismiss();
			sync.progressDialog = null;
		}
	}

	private void tell(int text) {
		if (!sync.silent) {
			Toast.makeText(sync.context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
