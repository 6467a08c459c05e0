package com.mx.garralia.multiplesdk;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudFileTransfer;
import com.mx.melberio.AccountManager;

/** "Save to cloud" of the save-image dialog needs an account: while none is logged in, ticking it asks to log in instead. */
final class DownloadCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final MxWebClientView webClientView;
	final CheckBox checkBox;

	DownloadCheckChangeListener(MxWebClientView webClientView, CheckBox checkBox) {
		this.webClientView = webClientView;
		this.checkBox = checkBox;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (isChecked && AccountManager.getInstance().isCurrentAnonymous()) {
			checkBox.setChecked(false);
			CloudFileTransfer.showDialog(webClientView.getActivity(), R.string.cloud_not_login_title,
					R.string.cloud_not_login_message);
		}
	}
}
