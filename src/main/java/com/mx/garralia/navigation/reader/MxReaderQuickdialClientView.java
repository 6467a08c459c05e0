package com.mx.garralia.navigation.reader;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.garralia.utils.BitmapUtils;
import com.mx.core.MxActivity;
import com.mx.core.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's channel grid (mx://reader, and the reader tab of the home page): a tile per
 * subscribed section with its preview and unread count, and a last tile that opens the channel
 * list (mx://subscribe). A tap opens the section's news (mx://news?section=ID); a long press turns
 * on edit mode, where tiles show delete buttons (reader_bookmark never does); a tap or back ends it.
 */
public class MxReaderQuickdialClientView extends MxBrowserClientView {
	/** The subscribed sections shown, in order, and what their tiles show; SectionLoader fills both. */
	static final List<String> sectionIdList = new ArrayList<String>();
	static final Map<String, SectionInfo> sectionInfoMap = new HashMap<String, SectionInfo>();
	/** A section's own built-in icon (the drawable its icon_url names), 0 when it has none. */
	static final Map<String, Integer> sectionIconMap = new HashMap<String, Integer>();

	/** 1: SectionLoader has loaded the sections. */
	final Handler handler;
	final SectionAdapter adapter;
	private boolean editing;
	/** The tiles as they were before the load running now, to see what changed. */
	private Map<String, SectionInfo> shownInfos = new HashMap<String, SectionInfo>();

	public MxReaderQuickdialClientView(MxActivity<?> activity, TabInfo tabInfo) {
		super(activity, tabInfo);
		mSingleInstance = true;
		GridView grid = (GridView) View.inflate(activity, R.layout.reader_quickdial, null);
		adapter = new SectionAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View tile, int position, long id) {
				openTile(position);
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View tile, int position, long id) {
				if (tile instanceof SectionItemView && ((SectionItemView) tile).isDraggable()) {
					setEditing(true);
					return true;
				}
				return false;
			}
		});
		setContentView(grid);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					onSectionsLoaded();
				}
			}
		};
		ReaderManager.getInstance(activity).register(this);
		loadSections();
	}

	@Override
	protected void doLoadUrl(String url) {
		loadSections();
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.reader_title);
	}

	/** Back from the news or from elsewhere, the tiles show the counts of now. */
	@Override
	public void onActive() {
		super.onActive();
		loadSections();
	}

	@Override
	public void goBack() {
		if (editing) {
			setEditing(false);
		} else {
			super.goBack();
		}
	}

	boolean isEditing() {
		return editing;
	}

	void setEditing(boolean editing) {
		this.editing = editing;
		adapter.notifyDataSetChanged();
	}

	/** Reads the subscribed sections in the background (SectionLoader). */
	void loadSections() {
		TaskExecutor.getInstance().execute(new SectionLoader(this));
	}

	void prepareSectionLoad() {
		shownInfos = new HashMap<String, SectionInfo>(sectionInfoMap);
	}

	/** A tile whose preview picture changed flips to it; one with more unread news than before is marked. */
	private void onSectionsLoaded() {
		for (String sectionId : sectionIdList) {
			SectionInfo info = sectionInfoMap.get(sectionId);
			SectionInfo before = shownInfos.get(sectionId);
			if (info == null || before == null) {
				continue;
			}
			if (info.icon != null && !Arrays.equals(info.imageData, before.imageData)) {
				info.iconChanged = true;
				info.previousIcon = before.icon;
			}
			info.marked = before.marked || info.unreadCount > before.unreadCount;
		}
		adapter.notifyDataSetChanged();
	}

	private void openTile(int position) {
		if (editing) {
			setEditing(false);
		} else if (position < sectionIdList.size()) {
			String sectionId = sectionIdList.get(position);
			SectionInfo info = sectionInfoMap.get(sectionId);
			if (info != null) {
				info.marked = false;
			}
			openNewUrl("mx://news?section=" + Uri.encode(sectionId));
		} else {
			openNewUrl("mx://subscribe");
		}
	}

	/** Unsubscribes the section at the position (never reader_bookmark); the others keep their order. */
	void deleteSection(int position) {
		if (position >= sectionIdList.size() || "reader_bookmark".equals(sectionIdList.get(position))) {
			return;
		}
		final String sectionId = sectionIdList.remove(position);
		sectionInfoMap.remove(sectionId);
		adapter.notifyDataSetChanged();
		final List<ReaderSection> rest = new ArrayList<ReaderSection>();
		for (String id : sectionIdList) {
			ReaderSection section = new ReaderSection();
			section.sectionId = id;
			rest.add(section);
		}
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ReaderDao.resetSection(sectionId);
				new SectionListUpdater(MxReaderQuickdialClientView.this, rest).run();
			}
		});
	}

	/** What the tile of the section shows, as stored now. */
	SectionInfo createSectionInfo(String sectionId) {
		SectionInfo info = new SectionInfo(this, sectionId);
		Cursor c = ReaderDao.querySectionById(sectionId);
		if (c.moveToFirst()) {
			info.title = c.getString(c.getColumnIndex("title"));
			info.showTitle = c.getString(c.getColumnIndex("show_title"));
			info.parentId = c.getString(c.getColumnIndex("parent_id"));
			info.position = c.getInt(c.getColumnIndex("position"));
			info.unreadCount = c.getInt(c.getColumnIndex("unread_count"));
			info.imageData = c.getBlob(c.getColumnIndex("show_img"));
			info.imageLength = info.imageData != null ? info.imageData.length : 0;
			if (info.imageLength != 0) {
				info.icon = BitmapUtils.createDrawable(info.imageData);
			}
		}
		c.close();
		return info;
	}

	/** The built-in icon of a section (a category's, or reader_bookmark's), or null when it has none. */
	BitmapDrawable getStdBitmap(String sectionId) {
		if (sectionId == null) {
			return null;
		}
		Integer res = sectionIconMap.get(sectionId);
		if (res == null) {
			res = 0;
			Cursor c = ReaderDao.querySectionById(sectionId);
			if (c.moveToFirst()) {
				String name = c.getString(c.getColumnIndex("icon_url"));
				if (name != null && name.matches("[a-z0-9_]+")) {
					res = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
				}
			}
			c.close();
			sectionIconMap.put(sectionId, res);
		}
		return res == 0 ? null : (BitmapDrawable) getResources().getDrawable(res);
	}
}
