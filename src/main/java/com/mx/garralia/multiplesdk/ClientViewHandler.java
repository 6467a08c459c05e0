package com.mx.garralia.multiplesdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mx.garralia.R;

import java.util.Map;

/**
 * The web tab's messages. 102: the address of the pressed link has been found (data "url"; obj a
 * map whose "webview" is the web view pressed; arg1 the menu item chosen), and the link item is
 * carried out: open in a new tab, copy the address, save the link. 104: read mode has been found
 * in the page; the activity is told again that this page is the one shown, so that it offers read
 * mode. 105: the tab's own web view client comes back after a link tap replay.
 */
final class ClientViewHandler extends Handler {

	final MxWebClientView webClientView;

	ClientViewHandler(MxWebClientView webClientView) {
		super(Looper.getMainLooper());
		this.webClientView = webClientView;
	}

	@Override
	public void handleMessage(Message msg) {
		MxWebClientView view = webClientView;
		switch (msg.what) {
		case MxWebClientView.FOCUS_NODE_HREF:
			String url = msg.getData().getString("url");
			Map<?, ?> map = (Map<?, ?>) msg.obj;
			// only for the web view still in the tab
			if (TextUtils.isEmpty(url) || view.mWv == null || map.get("webview") != view.mWv) {
				break;
			}
			if (msg.arg1 == R.id.open_link_in_new_tab) {
				view.openNewUrl(url, true);
			} else if (msg.arg1 == R.id.copy_link) {
				((ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
						.setPrimaryClip(ClipData.newPlainText(url, url));
			} else if (msg.arg1 == R.id.save_link) {
				view.downloadStart(url, view.mWv.getSettings().getUserAgentString(), null, null, 0);
			}
			break;
		case MxWebClientView.CHANGE_TOOLBAR_READ_MODE:
			view.getActivity().onClientViewActivated(view);
			break;
		case MxWebClientView.RESET_WEBVIEW_CLIENT:
			if (view.mWv != null) {
				view.mWv.setWebViewClient(view.mWebViewClient);
			}
			break;
		}
	}
}
