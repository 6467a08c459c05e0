package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabInfo;
import com.mx.core.AppBroadcaster;
import com.mx.core.MenuItem;
import com.mx.core.MxActivity;
import com.mx.core.MxListView;
import com.mx.core.MxMenuListener;
import com.mx.core.MxPopupMenu;
import com.mx.core.Skinnable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The installed add-ons (mx://addons/installed). The market list (the "addons" resource) tells
 * which have a newer version. A row's button opens the add-on or offers its update; its long-press
 * menu opens it, updates it, or adds it to quick dial (AddonContextMenuHandler).
 */
public class MxExistsAddonsClientView extends MxBrowserClientView implements MxMenuListener, Skinnable {
	static final String TAG = "MxExistsAddonsClientView";

	/** The add-on whose row was long-pressed. */
	Addon selectedAddon;
	/** The market's add-ons. */
	final List<AddonListItem> addonItems = new ArrayList<AddonListItem>();
	final ArrayList<Addon> addons = new ArrayList<Addon>();
	final ExistsAddonsAdapter adapter;
	private final ContextMenuCallback menuCallback = new AddonContextMenuHandler(this);
	private final AddonsMessageHandler handler = new AddonsMessageHandler(this);

	public MxExistsAddonsClientView(MxActivity<?> activity, TabInfo tabInfo) {
		super(activity, tabInfo);
		View content = View.inflate(activity, R.layout.mx_exists_apps, null);
		MxListView list = (MxListView) content.findViewById(R.id.addons_list);
		adapter = new ExistsAddonsAdapter(this);
		list.setAdapter(adapter);
		list.setEmptyView(content.findViewById(R.id.addons_empty));
		list.setMenuListener(this);
		setContentView(content);
		AppBroadcaster.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", this);
		AppBroadcaster.getInstance().register("com.mx.garralia.RES_DOWNLOAD", this);
		reloadAddons();
		handler.sendEmptyMessage(100);
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.addons_installed_title);
	}

	/** Reads the installed add-ons again. */
	void reloadAddons() {
		AddonManager.getInstance().reload();
		addons.clear();
		addons.addAll(AddonManager.getInstance().getAddons());
	}

	/** Whether the market has a newer version of the add-on. */
	boolean hasUpdate(Addon addon) {
		for (AddonListItem item : addonItems) {
			if (item.packageName.equalsIgnoreCase(addon.getPackageName()) && item.versionCode > addon.getVersionCode()) {
				return true;
			}
		}
		return false;
	}

	void clearList() {
		addonItems.clear();
	}

	/** Reads the market list at the path (none yet: no updates known). */
	void loadAddons(String path) {
		if (path != null && new File(path).exists()) {
			try {
				NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
						.getDocumentElement().getElementsByTagName("addon");
				for (int i = 0; i < list.getLength(); i++) {
					addonItems.add(new AddonListItem((Element) list.item(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
	}

	void showToastMessage(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	/** Add-ons came or went (200), or a new market list was downloaded (100). */
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if ("com.mx.garralia.RES_DOWNLOAD".equals(intent.getAction())) {
			if ("addons".equals(intent.getStringExtra("resource"))) {
				handler.sendEmptyMessage(100);
			}
		} else {
			handler.sendEmptyMessage(200);
		}
	}

	@Override
	public boolean onCreateMxContextMenu(MxPopupMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
			return false;
		}
		selectedAddon = adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		return menuCallback.onCreateMenu(menu, menuInfo);
	}

	@Override
	public void onMxMenuItemClick(MenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		menuCallback.onMenuItemSelected(item, menuInfo);
	}

	@Override
	public void destroy() {
		super.destroy();
		AppBroadcaster.getInstance().unregister(this);
	}
}
