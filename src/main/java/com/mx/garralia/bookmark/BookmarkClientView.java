/*
 * Shows the bookmark list for one folder, with a search box and sort menu above it and a bottom
 * bar below, and routes taps, context-menu picks and back presses. Loads run off the UI thread
 * through CoreHelper's executor. Each load gets the folder id and sort order as they are at call
 * time. A loaded cursor can come back as a message on handler. The open folder is kept in the
 * static currentFolderId and currentFolderTitle, where 0 stands for the top level. Folder
 * navigation, reloads and goBack all read and write that shared value.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.melberio.AccountManager;
import com.mx.garralia.AppEnvironment;
import com.mx.garralia.GuideTipManager;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.navigation.NavigationHelper;
import com.mx.core.AppBroadcaster;
import com.mx.core.CoreHelper;
import com.mx.core.MenuItem;
import com.mx.core.MxActivity;
import com.mx.core.MxClientView;
import com.mx.core.MxEditText;
import com.mx.core.MxListView;
import com.mx.core.MxPopupMenu;
import com.mx.core.MxMenuInflater;
import com.mx.core.MxMenuListener;
import com.mx.core.ResourceManager;
import com.mx.util.DebugLog;
import com.mx.util.PrefsUtil;

public class BookmarkClientView extends MxClientView implements TextWatcher,
		View.OnFocusChangeListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, MxMenuListener {

	private MxListView listView;
	/**
	 * Adapter for the bookmark rows; its Filter also serves the search box, so typed text narrows
	 * this same adapter.
	 */
	CursorAdapter adapter;
	LinearLayout searchHintView;
	private TextView searchInput;
	private ImageView clearButton;
	private View headerView;
	// 页面底部的view
	private BookmarkItemView bottomView;
	/**
	 * Sort popup, filled from the bookmark sort menu resource in the constructor; updateSortIcon
	 * needs it already inflated.
	 */
	MxPopupMenu optionsMenu;

	/**
	 * Created when the view is constructed; postCursor queues loaded cursors on it.
	 */
	Handler handler = new MessageHandler(this);

	// 当前文件夹id
	public static long currentFolderId = 0;
	/**
	 * Static like currentFolderId, so the open folder's title is shared by every instance; in this
	 * class it is set only when a folder row is tapped.
	 */
	public static String currentFolderTitle;

	private final String SORT_TITLE = "title";
	private final String SORT_TITLE_DESC = "title desc";
	private final String SORT_MODIFY_DESC = "last_modify desc";
	private final String SORT_VISITS_DESC = "visits desc";
	/**
	 * A null order means no explicit sort, and it matches what loadSortType returns when nothing
	 * has been saved.
	 */
	private final String SORT_NONE = null;
	String sortOrder = SORT_NONE;

	// 根据选中的菜单项切换排序方式
	void applySortOrder(int itemId) {
		// Title toggles: with sortOrder null, a first pick sets "title", a second sets "title
		// desc", and a third sets "title" again, because only the ascending value is checked.
		// Modified and visits always sort descending, and any other id clears the order.
		switch (itemId) {
		case R.id.bookmark_sort_title:
			if (SORT_TITLE.equals(sortOrder)) {
				sortOrder = SORT_TITLE_DESC;
				break;
			}
			sortOrder = SORT_TITLE;
			break;
		case R.id.bookmark_sort_modified:
			sortOrder = SORT_MODIFY_DESC;
			break;
		case R.id.bookmark_sort_visits:
			sortOrder = SORT_VISITS_DESC;
			break;
		default:
			sortOrder = SORT_NONE;
			break;
		}
	}

	/**
	 * Wraps the cursor in a message with what set to 1 and queues it on handler, so the cursor is
	 * handled on the handler's looper thread rather than the caller's.
	 */
	void postCursor(Cursor cursor) {
		Message message = handler.obtainMessage();
		message.what = 1;
		message.obj = cursor;
		handler.sendMessage(message);
	}

	/**
	 * Returns null when the key was never saved, which equals SORT_NONE.
	 */
	String loadSortType() {
		return PreferenceManager.getDefaultSharedPreferences(getContext())
				.getString("bookmark_sort_type", null);
	}

	/**
	 * Stores under the same key that loadSortType reads.
	 */
	void saveSortType(String sortType) {
		PrefsUtil.putString(getContext(), "bookmark_sort_type", sortType);
	}

	/**
	 * Only the ascending title order swaps an icon; any other order leaves the menu icons as they
	 * are.
	 */
	void updateSortIcon(String sortType) {
		if (SORT_TITLE.equals(sortType)) {
			optionsMenu.findItem(R.id.bookmark_sort_title).setIcon(R.drawable.search_sort_list_name_z);
		}
	}

	public BookmarkClientView(MxActivity<?> activity) {
		super(activity);

		// The list is the whole content area; afterActive sets it again on each activation.
		listView = new MxListView(getContext());
		// On the tablet10 device type the list gets the global margin on its left and right sides
		// only.
		if (AppEnvironment.deviceType.equals("tablet10")) {
			int margin = getResources().getDimensionPixelSize(
					R.dimen.global_margin);
			listView.setPadding(margin, 0, margin, 0);
		}
		setContentView(listView);

		adapter = new BookmarkAdapter(this, getContext());

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setMenuListener(this);

		// The favorites title bar and the search field are merged into one header, which
		// afterActive installs as the activity's top content.
		LinearLayout toplayout = (LinearLayout) View.inflate(getContext(),
				R.layout.bookmark_toolbar, null);
		TextView favTitle = (TextView) toplayout
				.findViewById(R.id.favoritesTitle);
		favTitle.setText(R.string.favorites);

		RelativeLayout searchInputView = (RelativeLayout) View.inflate(
				getContext(), R.layout.auto_complete_view, null);
		searchHintView = (LinearLayout) searchInputView
				.findViewById(R.id.searchLayout);

		MxEditText et = (MxEditText) searchInputView
				.findViewById(R.id.autoCompleteSearchText);
		et.setBackgroundDrawable(ResourceManager.getInstance().getDrawable(
				R.drawable.search_box_normal));

		// The inner edit text and clear button are kept so the listeners and goBack can drive them
		// directly.
		searchInput = et.getEditText();
		clearButton = et.getClearButton();

		searchInput.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.search_icon, 0, 0, 0);

		FrameLayout.LayoutParams searchLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, (int) getContext()
						.getResources().getDimension(
								R.dimen.auto_complete_layout_height), 1);
		toplayout.addView(searchInputView, searchLayoutParams);

		// 融合Bookmark TopBar和Bookmark SearchBar
		headerView = toplayout;

		if (searchInput != null) {
			searchInput.addTextChangedListener(BookmarkClientView.this);
			searchInput.setOnFocusChangeListener(BookmarkClientView.this);
		}

		if (listView != null)
			listView.setOnTouchListener(BookmarkClientView.this);

		BookmarkMenuItemListener listener = new BookmarkMenuItemListener(this);
		// The sort menu is anchored to the search hint view and given the toolbar height in
		// pixels; refresh runs after the items are inflated.
		optionsMenu = new SortMenu(BookmarkClientView.this, searchHintView,
				listener,
				(int) getContext().getResources().getDimension(
						R.dimen.toolbar_height));
		MxMenuInflater menuInflater = new MxMenuInflater(getContext());
		menuInflater.inflate(R.xml.bookmark_contextmenu_sort, optionsMenu);
		optionsMenu.refresh();

		// Tapping the hint view goes to BookmarkMenuClickListener, which receives the same
		// inflater.
		if (searchHintView != null) {
			searchHintView
					.setOnClickListener(new BookmarkMenuClickListener(this,
							menuInflater));
		}

		// 将焦点从搜索框移开
		searchHintView.requestFocusFromTouch();
	}

	/**
	 * 设置显示的书签信息
	 * 
	 * @param folderId
	 */
	final void loadBookmarks(long folderId, String sortOrder) {
		// Both arguments are copied into the runnable, so later changes to currentFolderId or
		// sortOrder do not affect a load already queued.
		CoreHelper.getInstance().execute(
				new BookmarkLoadRunnable(this, folderId, sortOrder));
	}

	/**
	 * Reloads the open folder with the current sort order.
	 */
	public final void reloadBookmarks() {
		loadBookmarks(currentFolderId,sortOrder);
	}
	
	@Override
	public void afterActive() {
		// Each activation reloads the list, then shows one guide tip for anonymous users and a
		// different one for signed-in users.
		reloadBookmarks();
		if(AccountManager.getInstance().isCurrentAnonymous()) {
			GuideTipManager.getInstance().showTip(128);
		}else {
			GuideTipManager.getInstance().showTip(64);
		}
		
		setContentView(listView);
		// The bottom bar is created once and reused across activations.
		if (bottomView == null)
			bottomView = new BookmarkItemView(this);
		getActivity().setBottomContentView(bottomView);
		getActivity().setTopContentView(headerView);
	}

	/**
	 * 获取当前类
	 */
	public final BookmarkClientView self() {
		return this;
	}

	/**
	 * 打开给定的url
	 * 
	 * @param url
	 */
	private void openUrl(String url) {
		BackgroundHelper.openUrl(url, true, getActivity());
	}

	@Override
	public void goBack() {
		// Back works in three steps: first clear a non-empty search, then leave the open folder,
		// and only at the top level (id 0) finish the activity.
		if (!TextUtils.isEmpty(searchInput.getText())) {
			// Setting empty text fires onTextChanged, which also hides the clear button and
			// re-runs the filter with an empty query.
			searchInput.setText("");
			searchInput.clearFocus();
			clearButton.setVisibility(View.GONE);
			searchHintView.setVisibility(View.VISIBLE);
		} else if (BookmarkClientView.currentFolderId != 0) {
			long parentFolderId = BookmarkClientView.currentFolderId;
			// currentFolderId is reset to 0 before FolderOpenTask starts, and the task gets the id
			// of the folder being left.
			BookmarkClientView.currentFolderId = 0;

			CoreHelper.getInstance().execute(
					new FolderOpenTask(BookmarkClientView.this, parentFolderId));

		} else {
			getActivity().finish();
		}
	}

	// ** bookmark event listener */

	// listView item click event
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row's tag says whether the row is a folder and holds its id, title and url; a row
		// without a tag only logs a warning.
		ItemTag tag = (ItemTag) view.getTag();
		if (tag != null) {
			if (tag.isFolder) {
				// 进入文件夹并记录其id和标题
				loadBookmarks(id, sortOrder);
				// The folder id is the adapter row id; it is stored after the load is queued,
				// which does not matter because the load already holds the id.
				BookmarkClientView.currentFolderId = id;
				currentFolderTitle = tag.title;
			} else {
				// 打开用户点击的书签
				openUrl(tag.url);
			}

			// Access is recorded for folders and bookmarks alike, using the tag id.
			BookmarkStore.recordAccess(tag.id);
		} else
			DebugLog.warn();
	}

	// menu item click event
	@Override
	public void onMxMenuItemClick(MenuItem item,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu info is cast to the adapter form, so this listener expects menus opened on list
		// rows.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ItemTag tag = (ItemTag) acmi.targetView.getTag();
		if (tag == null) {
			DebugLog.warn();
			return;
		}
		switch (item.getId()) {
		// This item pushes the edit view with edit set to true and the row's title, parent and
		// _id; folders add isFolder, and bookmarks add their url.
		case R.id.bookmark_add:
			// 启动编辑页面
			Bundle bundle = new Bundle();
			bundle.putBoolean("edit", true);
			bundle.putString("title", tag.title);
			bundle.putLong("parent", tag.parentId);
			bundle.putLong(BaseColumns._ID, tag.id);
			BookmarkActivity activity = (BookmarkActivity) getActivity();
			if (tag.isFolder) {
				bundle.putBoolean("isFolder", true);
			} else {
				bundle.putString("url", tag.url);
			}
			activity.getViewManager().pushView(activity.createEditView(bundle));
			break;
		// Deletion runs on CoreHelper's executor with the whole tag, for bookmarks and folders
		// alike.
		case R.id.bookmark_del:
			// delete bookmark or folder
			CoreHelper.getInstance().execute(new DeleteTask(this, tag));
			break;
		case R.id.bookmark_edit:
			openUrl(tag.url);
			break;
		case R.id.bookmark_open_in_background:
			String url = tag.url;
			// Broadcasts an open-in-background request carrying the url and a fixed app id; this
			// view does not change.
			Intent intent = new Intent("com.mx.garralia.OPEN_BG_IN_NEW");
			intent.putExtra("url", url);
			intent.putExtra("appid", "com.mx.garralia.local");
			AppBroadcaster.getInstance().broadcast(intent);
			break;
		case R.id.bookmark_send_to_deviceadmin:
			String weburl = tag.url;
			if (weburl != null) {
				// 补齐链接地址
				if (!weburl.contains("://")) {
					weburl = "http://" + weburl;
				}
				NavigationHelper.add(getContext(), tag.title, weburl);
			}
		default:
			break;
		}
	}

	@Override
	public boolean onCreateMxContextMenu(MxPopupMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ItemTag tag = (ItemTag) acmi.targetView.getTag();
		// Folders and bookmarks get different menu resources; the method returns true even with no
		// tag, in which case nothing is inflated.
		if (tag != null) {
			MxMenuInflater inflater = new MxMenuInflater(getContext());
			if (tag.isFolder) {
				inflater.inflate(R.xml.bookmark_contextmenu_folder, menu);
			} else {
				inflater.inflate(R.xml.bookmark_contextmenu_item, menu);
			}
		} else
			DebugLog.warn();
		return true;
	}

	// ** search input text changed event listener */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button shows only while there is text. Every change, including back to empty,
		// re-runs the adapter filter, and filtering is skipped if the filter is null.
		if (s.length() > 0)
			clearButton.setVisibility(View.VISIBLE);
		else
			clearButton.setVisibility(View.GONE);
		Filter filter = adapter.getFilter();
		if (filter != null) {
			filter.filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	// 获得输入焦点则隐藏无焦点时的搜索框，使编辑的框框始终处于可见状态
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus loss the hint comes back only when the field is empty, so any typed text stays
		// visible.
		if (hasFocus)
			searchHintView.setVisibility(View.GONE);
		else if (TextUtils.isEmpty(searchInput.getText()))
			searchHintView.setVisibility(View.VISIBLE);
	}

	// 输入状态下触摸列表时隐藏键盘
	@Override
	public boolean onTouch(View view, MotionEvent evt) {
		// Acts only while the search field has focus: it hides the soft keyboard and clears focus,
		// so onFocusChange can bring the hint back if the field is empty. Returning false leaves
		// the touch to the list for scrolling and clicks.
		if (searchInput.hasFocus()) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getApplicationWindowToken(),
					0); // 隐藏键盘
			searchInput.clearFocus();
		}
		return false;
	}
}
