package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mx.garralia.R;

/**
 * Asks, on a first install, whether the cloud backup of quick dial and RSS (extras quickDialContent
 * and rssContent, the decoded JSON arrays) should replace the ones on this device. Either answer
 * settles the first-install check.
 */
public class QuickdialSynDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.quickdial_syn_title);
		setContentView(R.layout.quickdial_syn_dialog);
		findViewById(R.id.quickdial_syn_ok).setOnClickListener(this);
		findViewById(R.id.quickdial_syn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.quickdial_syn_ok) {
			Intent intent = getIntent();
			DialRssSync.getInstance().loadDefaultData(intent.getStringExtra("quickDialContent"),
					intent.getStringExtra("rssContent"));
		} else {
			DialRssSync.markFirstInstallDone();
		}
		finish();
	}
}
