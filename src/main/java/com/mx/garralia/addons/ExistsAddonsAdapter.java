package com.mx.garralia.addons;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * The rows of the installed add-ons: icon, title, version, and a button that opens the add-on,
 * or, when the market has a newer version, offers the update.
 */
final class ExistsAddonsAdapter extends BaseAdapter {
	final MxExistsAddonsClientView clientView;

	ExistsAddonsAdapter(MxExistsAddonsClientView clientView) {
		this.clientView = clientView;
	}

	@Override
	public int getCount() {
		return clientView.addons.size();
	}

	@Override
	public Addon getItem(int position) {
		return clientView.addons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			row = View.inflate(clientView.getContext(), R.layout.mx_exists_apps_item, null);
		}
		Addon addon = getItem(position);
		((ImageView) row.findViewById(R.id.addon_icon)).setImageBitmap(addon.getIcon());
		((TextView) row.findViewById(R.id.addon_title)).setText(addon.getTitle());
		((TextView) row.findViewById(R.id.addon_version)).setText(addon.getVersionName());
		Button action = (Button) row.findViewById(R.id.addon_action);
		boolean update = clientView.hasUpdate(addon);
		action.setText(update ? R.string.addon_update : R.string.addon_open);
		action.setVisibility(update || AddonInstallerFactory.getInstaller(addon.getPackageName()) != null
				? View.VISIBLE : View.GONE);
		action.setOnClickListener(new AddonInstallClickListener(this, addon));
		return row;
	}
}
