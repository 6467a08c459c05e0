package com.mx.garralia.download;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.R;

/** The downloads screen: every row of the download list, newest first, kept up to date by the adapter. */
public class DownloadActivity extends Activity {
	private Cursor cursor;
	private DownloadCursorAdapter adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list);
		emptyView = (TextView) findViewById(R.id.download_list_empty);
		cursor = getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, "_id DESC");
		adapter = new DownloadCursorAdapter(this, cursor);
		((ListView) findViewById(R.id.download_list)).setAdapter(adapter);
		onDownloadContentChanged();
	}

	/** Called by the adapter when the list changed: shows the hint when there are no downloads. */
	void onDownloadContentChanged() {
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		cursor.close();
		super.onDestroy();
	}
}
