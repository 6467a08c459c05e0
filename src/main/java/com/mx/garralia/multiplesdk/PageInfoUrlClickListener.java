package com.mx.garralia.multiplesdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.garralia.widget.MxAlertDialog;

/** A tap on the address in the page info copies it and closes the page info. */
final class PageInfoUrlClickListener implements View.OnClickListener {

	final MxWebClientView webClientView;
	final String url;
	final MxAlertDialog dialog;

	PageInfoUrlClickListener(MxWebClientView webClientView, String url, MxAlertDialog dialog) {
		this.webClientView = webClientView;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Context context = webClientView.getContext();
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText(url, url));
		Toast.makeText(context, R.string.web_address_copied, Toast.LENGTH_SHORT).show();
		dialog.cancel();
	}
}
