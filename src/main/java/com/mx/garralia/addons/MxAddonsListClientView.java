package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.garralia.utils.BitmapUtils;
import com.mx.core.AppBroadcaster;
import com.mx.core.MxActivity;
import com.mx.core.Skinnable;
import com.mx.core.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The add-on market (mx://addons/market): the add-ons of the downloaded "addons" resource, with
 * their icons. Installing one downloads its APK into the download folder (the download engine)
 * and then opens it with the system's package installer; an installed one opens the installed
 * add-ons page.
 */
public class MxAddonsListClientView extends MxBrowserClientView implements Skinnable {
	ListView listView;
	final AddonsAdapter adapter = new AddonsAdapter();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/** The APKs being downloaded, to install when they are there. */
	private final ArrayList<File> pending = new ArrayList<File>();
	private final ContentObserver downloads = new ContentObserver(uiHandler) {
		@Override
		public void onChange(boolean selfChange) {
			installDownloaded();
		}
	};

	public MxAddonsListClientView(MxActivity<?> activity, TabInfo tabInfo) {
		super(activity, tabInfo);
		View content = View.inflate(activity, R.layout.mx_apps, null);
		listView = (ListView) content.findViewById(R.id.addons_list);
		listView.setAdapter(adapter);
		listView.setEmptyView(content.findViewById(R.id.addons_empty));
		listView.setOnItemClickListener(new AddonItemClickListener(this));
		setContentView(content);
		AppBroadcaster.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", this);
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.addons_market_title);
	}

	/** Reads the list again once the page has been shown (AddonsIdleLoader). */
	@Override
	protected void doLoadUrl(String url) {
		adapter.items.clear();
		adapter.notifyDataSetChanged();
		notifyLoadStart();
		Looper.myQueue().addIdleHandler(new AddonsIdleLoader(this));
	}

	/** Reads the list file (AddonsListParser adds its rows); without one the list stays empty. */
	void loadList(String path) {
		if (path != null && new File(path).exists()) {
			try {
				InputStream in = new FileInputStream(path);
				try {
					new AddonsListParser(this).parse(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (adapter.getCount() == 0) {
			notifyLoadFinish();
		}
	}

	void addItem(AddonListItem item, int progress) {
		adapter.items.add(item);
		adapter.notifyDataSetChanged();
		notifyUpdateProgress(progress);
	}

	/** Fetches the icons in the background; each shows in its rows as it comes. */
	void loadIcons(ArrayList<String> iconUrls) {
		for (final String url : iconUrls) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final Drawable icon = BitmapUtils.loadDrawable(url);
					if (icon != null) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								adapter.icons.put(url, icon);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Opens the item's APK, downloaded already, with the package installer; otherwise downloads
	 * it first. The row and its button do the same.
	 */
	void installItem(AddonListItem item, boolean fromRow) {
		File apk = new File(PreferenceManager2.getInstance().downloadPath, item.name + item.versionName + ".apk");
		if (apk.exists()) {
			startInstaller(apk);
			return;
		}
		if (pending.contains(apk)) {
			return;
		}
		// Watched before it starts: a small file may be done at once.
		if (pending.isEmpty()) {
			getContext().getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, true, downloads);
		}
		pending.add(apk);
		DownloadHelper.startDownload(getActivity(), AppEnvironment.getInstance().replaceUrlPlaceholders(item.downloadUrl),
				apk.getName());
		Toast.makeText(getContext(), R.string.download_started, Toast.LENGTH_SHORT).show();
	}

	/** A download changed: the APKs now complete (the engine renames them into place when done) go to the installer. */
	private void installDownloaded() {
		for (File apk : new ArrayList<File>(pending)) {
			if (apk.exists()) {
				pending.remove(apk);
				startInstaller(apk);
			}
		}
		if (pending.isEmpty()) {
			getContext().getContentResolver().unregisterContentObserver(downloads);
		}
	}

	private void startInstaller(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		getActivity().startActivity(intent);
	}

	/** An add-on came or went: the rows' buttons follow. */
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void destroy() {
		super.destroy();
		AppBroadcaster.getInstance().unregister(this);
		if (!pending.isEmpty()) {
			getContext().getContentResolver().unregisterContentObserver(downloads);
		}
	}

	/**
	 * The market rows: icon, name, version, and a button to install the add-on, update it (an
	 * older version is installed) or, disabled, saying it is installed.
	 */
	final class AddonsAdapter extends BaseAdapter {
		final ArrayList<AddonListItem> items = new ArrayList<AddonListItem>();
		/** The icons fetched, by address. */
		final Map<String, Drawable> icons = new HashMap<String, Drawable>();

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AddonListItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			AddonItemHolder holder;
			if (row == null) {
				row = View.inflate(getContext(), R.layout.mx_apps_list_item, null);
				holder = new AddonItemHolder(MxAddonsListClientView.this);
				holder.icon = (ImageView) row.findViewById(R.id.addon_icon);
				holder.title = (TextView) row.findViewById(R.id.addon_title);
				holder.version = (TextView) row.findViewById(R.id.addon_version);
				holder.action = (Button) row.findViewById(R.id.addon_action);
				holder.action.setOnClickListener(new AddonViewClickListener(holder));
				row.setTag(R.id.addon_holder, holder);
			} else {
				holder = (AddonItemHolder) row.getTag(R.id.addon_holder);
			}
			AddonListItem item = getItem(position);
			row.setTag(item);
			holder.action.setTag(item);
			holder.icon.setImageDrawable(icons.get(item.iconUrl));
			holder.title.setText(item.name);
			holder.version.setText(item.versionName);
			Addon installed = AddonManager.getInstance().getAddon(item.packageName);
			if (installed == null) {
				holder.action.setText(R.string.addon_install);
				holder.action.setEnabled(true);
			} else if (installed.getVersionCode() < item.versionCode) {
				holder.action.setText(R.string.addon_update);
				holder.action.setEnabled(true);
			} else {
				holder.action.setText(R.string.addon_installed);
				holder.action.setEnabled(false);
			}
			return row;
		}
	}
}
