package com.mx.garralia.baseui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mx.garralia.MxQRcodeCaptureActivity;
import com.mx.garralia.R;

/**
 * The QR scan button (shown while the field is empty): starts the scanner for a result, with
 * request code R.id.addr_qr_scan; the window opens the scanned text.
 */
final class QrScanButtonClickListener implements View.OnClickListener {
	final AddressPanel panel;

	QrScanButtonClickListener(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View view) {
		if (panel.context instanceof Activity) {
			Activity activity = (Activity) panel.context;
			activity.startActivityForResult(new Intent(activity, MxQRcodeCaptureActivity.class), R.id.addr_qr_scan);
		}
	}
}
