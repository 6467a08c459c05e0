package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.core.MxActivity;
import com.mx.core.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel list (mx://subscribe): the categories of the reader's language and the channels of
 * the one chosen, each channel with a button that subscribes or unsubscribes it. Opening the
 * address takes the list afresh from the feed server.
 */
public class MxReaderSubscribeClientView extends MxBrowserClientView {
	/** The parent_id of a category. */
	static final String CATEGORY_PARENT = "0";

	final SectionListAdapter categories;
	final SectionListAdapter channels;
	String categoryId;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MxReaderSubscribeClientView(MxActivity<?> activity, TabInfo tabInfo) {
		super(activity, tabInfo);
		View content = View.inflate(activity, R.layout.reader_subscribe, null);
		ListView categoryList = (ListView) content.findViewById(R.id.reader_subscribe_categories);
		ListView channelList = (ListView) content.findViewById(R.id.reader_subscribe_channels);
		categories = new SectionListAdapter(activity, R.layout.reader_subscribe_category_item);
		channels = new SectionListAdapter(activity, R.layout.reader_subscribe_channel_item);
		categoryList.setAdapter(categories);
		channelList.setAdapter(channels);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				categoryId = categories.sections.get(position).sectionId;
				showSections();
			}
		});
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				toggle(channels.sections.get(position));
			}
		});
		setContentView(content);
		showSections();
	}

	@Override
	protected void doLoadUrl(String url) {
		final ReaderManager manager = ReaderManager.getInstance(getContext());
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (manager.fetchSections() >= 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showSections();
						}
					});
				}
			}
		});
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.reader_subscribe_title);
	}

	/** The categories, and the channels of the chosen one (the first one until one is chosen). */
	void showSections() {
		categories.setSections(query(CATEGORY_PARENT));
		if (categoryId == null && !categories.sections.isEmpty()) {
			categoryId = categories.sections.get(0).sectionId;
		}
		channels.setSections(categoryId == null ? new ArrayList<ReaderSection>() : query(categoryId));
	}

	/** Subscribes a channel that is not, unsubscribes one that is. */
	void toggle(ReaderSection channel) {
		ReaderManager manager = ReaderManager.getInstance(getContext());
		if (channel.status == 1) {
			manager.unsubscribe(channel.sectionId);
		} else {
			manager.subscribe(channel.sectionId);
		}
		showSections();
	}

	private static List<ReaderSection> query(String parentId) {
		List<ReaderSection> list = new ArrayList<ReaderSection>();
		Cursor c = ReaderDao.querySections(parentId, true);
		while (c.moveToNext()) {
			ReaderSection section = new ReaderSection();
			section.sectionId = c.getString(c.getColumnIndex("section_id"));
			section.title = c.getString(c.getColumnIndex("title"));
			section.status = c.getInt(c.getColumnIndex("status"));
			list.add(section);
		}
		c.close();
		return list;
	}

	/** Rows of sections: the title, and for channels the add (or added) button. */
	static final class SectionListAdapter extends BaseAdapter {
		private final Context context;
		private final int layout;
		List<ReaderSection> sections = new ArrayList<ReaderSection>();

		SectionListAdapter(Context context, int layout) {
			this.context = context;
			this.layout = layout;
		}

		void setSections(List<ReaderSection> sections) {
			this.sections = sections;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return sections.size();
		}

		@Override
		public Object getItem(int position) {
			return sections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			if (row == null) {
				row = View.inflate(context, layout, null);
			}
			ReaderSection section = sections.get(position);
			TextView title = (TextView) row.findViewById(layout == R.layout.reader_subscribe_channel_item
					? R.id.reader_channel_title : R.id.reader_category_title);
			title.setText(section.title);
			ImageView add = (ImageView) row.findViewById(R.id.reader_channel_add);
			if (add != null) {
				add.setImageResource(section.status == 1 ? R.drawable.qd_newslist_right_icon_added
						: R.drawable.qd_newslist_right_icon_add);
			}
			return row;
		}
	}
}
