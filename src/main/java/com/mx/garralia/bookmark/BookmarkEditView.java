package com.mx.garralia.bookmark;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.core.MxClientView;

import java.util.ArrayList;

/**
 * Adds or edits a bookmark or a folder: title, address (bookmarks only) and the folder it goes in,
 * picked with an MxSpinner. Arguments: "edit" with _id (an existing row) or "new", and "isFolder",
 * "title", "url", "parent" (default: the folder the list shows). Saving needs a title, and a
 * bookmark an address; then the view goes back to the list.
 */
final class BookmarkEditView extends MxClientView implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final boolean edit;
	private final boolean isFolder;
	private final long id;
	private long parentId;
	private final EditText titleText;
	private final EditText urlText;
	private final MxSpinner folderSpinner;
	private final ArrayList<Long> folderIds = new ArrayList<Long>();
	private final ArrayList<String> folderTitles = new ArrayList<String>();

	BookmarkEditView(BookmarkActivity activity, Bundle args) {
		super(activity);
		setContentView(View.inflate(activity, R.layout.bm_item_edit_view, null));
		edit = args.getBoolean("edit");
		isFolder = args.getBoolean("isFolder");
		id = args.getLong(BaseColumns._ID);
		parentId = args.getLong("parent", BookmarkClientView.currentFolderId);

		titleText = (EditText) findViewById(R.id.bm_edit_title);
		urlText = (EditText) findViewById(R.id.bm_edit_url);
		titleText.setText(args.getString("title"));
		urlText.setText(args.getString("url"));
		urlText.setVisibility(isFolder ? View.GONE : View.VISIBLE);

		folderIds.add(0L);
		folderTitles.add(activity.getString(R.string.bookmark_root));
		addFolders(0, "  ");
		folderSpinner = (MxSpinner) findViewById(R.id.bm_edit_folder);
		folderSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, folderTitles));
		folderSpinner.setOnItemClickListener(this);
		int index = folderIds.indexOf(parentId);
		if (index < 0) {
			index = 0;
			parentId = 0;
		}
		folderSpinner.setText(folderTitles.get(index).trim());

		findViewById(R.id.bm_edit_save).setOnClickListener(this);
		findViewById(R.id.bm_edit_cancel).setOnClickListener(this);
	}

	/** Lists the folders under the parent, depth first and indented; a folder being edited and what it holds are left out. */
	private void addFolders(long parent, String indent) {
		Cursor c = BookmarkStore.query(parent, "title");
		try {
			while (c.moveToNext()) {
				long folderId = c.getLong(0);
				if (c.getInt(4) != 1 || (edit && isFolder && folderId == id)) {
					continue;
				}
				folderIds.add(folderId);
				folderTitles.add(indent + c.getString(2));
				addFolders(folderId, indent + "  ");
			}
		} finally {
			c.close();
		}
	}

	/** The list's bars belong to the list; this view has none. */
	@Override
	public void afterActive() {
		getActivity().setTopContentView(null);
		getActivity().setBottomContentView(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		parentId = folderIds.get(position);
		folderSpinner.setText(folderTitles.get(position).trim());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bm_edit_save) {
			save();
		} else {
			goBack();
		}
	}

	private void save() {
		String title = titleText.getText().toString().trim();
		String url = isFolder ? null : urlText.getText().toString().trim();
		if (title.length() == 0) {
			Toast.makeText(getContext(), R.string.bookmark_title_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isFolder && url.length() == 0) {
			Toast.makeText(getContext(), R.string.bookmark_url_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (edit) {
			BookmarkStore.update(id, parentId, title, url);
		} else {
			BookmarkStore.insert(parentId, title, url);
		}
		goBack();
	}
}
