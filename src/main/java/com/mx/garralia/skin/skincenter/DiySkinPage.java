/*
 * Shows the DIY skin grid. The constructor builds a three-column grid whose adapter reads a cursor
 * from SkinDatabase, and wires click, long-click and scroll listeners that receive this page as
 * their owner. Every refresh is one empty message sent to the shared handler, a RefreshHandler,
 * whether it comes from onResume, a refresh broadcast, a grid click or ThumbnailTask. Pictures are
 * taken or picked through DiyPicBridge, which needs activity results forwarded through
 * onActivityResult. downloadSkin hands a picture path to ThumbnailTask, and the adapter's cursor
 * is closed in onDestroy.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.addons.GridScrollListener;
import com.mx.garralia.addons.MxGridView;
import com.mx.core.AppBroadcaster;
import com.mx.core.MxActivity;
import com.mx.core.TaskExecutor;
import com.mx.util.DebugLog;

import java.net.MalformedURLException;

public final class DiySkinPage extends SkinCenterPage implements DiyPictureCallback {
	
	/**
	 * Takes or picks the DIY picture and reports back through this page as its DiyPictureCallback.
	 */
	DiyPicBridge diyPicBridge;

	SkinCenterAdapter skinCenterAdapter;

	/**
	 * Pixel size that ThumbnailTask scales every new thumbnail to, read from dimension resources
	 * together with thumbHeight.
	 */
	int thumbWidth;

	int thumbHeight;

	/**
	 * Shared with GridItemClickListener and ThumbnailTask, which send it the same empty message as
	 * the refresh signal.
	 */
	Handler handler;

	// controller 
	public SkinCenterController skinCenterController;

	// UI 控件
	private MxGridView gridView;

	private GridItemClickListener gridItemClickListener;

	private GridScrollListener gridViewScrollListener;

	public DiySkinPage(MxActivity activity) {
		super(activity);

		// 创建皮肤控制器 
		skinCenterController = new SkinCenterController(this);

		handler = new RefreshHandler(this);

		diyPicBridge = new DiyPicBridge(activity);

		// The picture directory comes from AppEnvironment.diySkinDir, and the bridge is set up
		// before this page is registered as its callback.
		diyPicBridge.init(AppEnvironment.diySkinDir, 3, 5, 0, 0);
		diyPicBridge.setCallback(this);

		Resources resources = activity.getResources();
		thumbWidth = resources.getDimensionPixelSize(R.dimen.skincenter_grid_thumbnail_default_width);
		thumbHeight = resources.getDimensionPixelSize(R.dimen.skincenter_grid_thumbnail_default_height);
		int horizontalSpacing = resources.getDimensionPixelSize(R.dimen.skincenter_grid_padding_width);
		int verticalSpacing = resources.getDimensionPixelSize(R.dimen.skincenter_grid_padding_height);

		// 初始GridView
		MxGridView grid_view = new MxGridView(activity);
		grid_view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		grid_view.setHorizontalSpacing(horizontalSpacing);
		grid_view.setVerticalSpacing(verticalSpacing);
		grid_view.setGravity(Gravity.CENTER);
		grid_view.setSelector(R.drawable.addons_list_selector_holo_light);
		int grid_view_column_width = resources.getDimensionPixelSize(R.dimen.skincenter_grid_width);
		grid_view.setColumnWidth(grid_view_column_width);
		// The column count is fixed at 3; STRETCH_COLUMN_WIDTH widens the columns to fill the row
		// rather than adding gaps.
		grid_view.setNumColumns(3);
		grid_view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		grid_view.setLayoutParams(viewLayoutParams);
		int gridPadding = this.activity.getResources().getDimensionPixelSize(R.dimen.full_window_margin);
		int grid_verticalPadding = this.activity.getResources().getDimensionPixelSize(R.dimen.skincenter_grid_item_padding_width);
		grid_view.setPadding(gridPadding, grid_verticalPadding, gridPadding, grid_verticalPadding);
		gridView = grid_view;

		// grid item click 监听便接口
		gridItemClickListener = new GridItemClickListener(this);

		// gridview item 单击事件
		gridView.setOnItemClickListener(gridItemClickListener);

		// gridview item 滚动事件
		gridViewScrollListener = new DiyGridScrollListener(this);
		gridView.setGridScrollListener(gridViewScrollListener);

		gridView.setOnItemLongClickListener(new GridItemLongClickListener(this));
		// The adapter takes over this cursor, which stays open until onDestroy closes it.
		Cursor c = SkinDatabase.query();

		skinCenterAdapter = new SkinCenterAdapter(this, this.activity, c);

		// 设置adapter
		gridView.setAdapter(skinCenterAdapter);

	}

	@Override
	public final GridView getGridView() {
		return gridView;
	}

	/**
	 * Each resume sends one empty message to the handler, the same refresh signal used by the
	 * broadcasts and tasks.
	 */
	@Override
	protected final void onResume() {
		DebugLog.trace();

		super.onResume();

		// 通知刷新列表
		handler.sendMessage(handler.obtainMessage());
	}

	@Override
	protected final void onPause() {
		super.onPause();

		DebugLog.trace();
	}

	@Override
	protected final void onDestroy() {
		DebugLog.trace();

		super.onDestroy();

		// A missing cursor or one that is already closed is skipped.
		Cursor cursor = skinCenterAdapter.getCursor();

		// 关闭cursor
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * The download flag is only read here, never written. When it is unset, the download task is
	 * queued first, but both tasks go to the thread pool independently, so the load is not ordered
	 * after the download.
	 */
	@Override
	public final void loadDiyPicture() {

		// 判断之前是否已经下载过，如果下载过就不需要下载
		SharedPreferences skinRecord = activity.getSharedPreferences("skin",
				Context.MODE_PRIVATE);
		boolean diyPicDownloaded = skinRecord.getBoolean(
				"diypic_is_downloaded", false);

		// 如果没有下载，则重新下载
		if (!diyPicDownloaded) {

			// 创建diy 图片下载search 链接
			String url = activity.getString(R.string.download_diypic_url);

			// A malformed download URL skips only the download; the load task below still runs.
			try {

				// 创建下载任务
				DiyPicDownloadTask diyImageDownloadTask = new DiyPicDownloadTask(this, activity, url,
						new DiyPicDownloadCallback(this));

				// 放入线程池
				TaskExecutor.getInstance().execute(diyImageDownloadTask);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		DiyPicLoadTask diyImageLoadTask = new DiyPicLoadTask(this);

		// 放入线程池
		TaskExecutor.getInstance().execute(diyImageLoadTask);
	}

	@Override
	final void onBroadcast(Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

			// Drops the first 8 characters, the "package:" prefix of the data string, leaving the
			// bare package name.
			String packageName = intent.getDataString().substring(8);

			// 默认皮肤安装成功后，广播出去，让主界面重新设置皮肤名称
			if ("com.mx.garralia.skin.diy".equals(packageName)) {
				// Only the DIY skin package triggers this: it is stored as default_skin_name and
				// the change goes out through AppBroadcaster rather than a system broadcast.
				SkinUtils.putString(activity, "default_skin_name", packageName);
				Intent skinChangedIntent = new Intent(
						"com.mx.action.skin.changed");
				AppBroadcaster.getInstance().send(skinChangedIntent);
			}

		} else if (intent.getAction().equals("skin_center_refresh_data_broadcast")) {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * The arguments come in the order data, requestCode, resultCode, not the order of Activity's
	 * callback, and are passed to the bridge unchanged.
	 */
	public final void onActivityResult(Intent data, int requestCode,
			int resultCode) {
		diyPicBridge.onActivityResult(data, requestCode, resultCode);
	}

	@Override
	public final void downloadSkin(String skinUrl) {
		// A null path is ignored and no toast is shown.
		if (skinUrl != null) {

			Toast.makeText(activity, activity.getString(R.string.download_skin_start),
					Toast.LENGTH_SHORT).show();

			// The argument is treated as a local file path: ThumbnailTask decodes it from disk,
			// may shrink the file in place, and writes a thumbnail next to it.
			ThumbnailTask generateThumbnailTask = new ThumbnailTask(this);
			generateThumbnailTask.execute(new String[] { skinUrl });
		}
	}

}
