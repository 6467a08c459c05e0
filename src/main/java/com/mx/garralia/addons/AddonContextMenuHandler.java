/*
 * Builds and handles the context menu for the installed add-on stored in view.selectedAddon. Both
 * methods read that field, so the view sets it before the menu is shown. onCreateMenu picks a menu
 * with or without an update entry and then removes entries the add-on cannot support.
 * onMenuItemSelected then acts on the chosen entry: it downloads the update found in
 * view.addonItems, adds the add-on to quick dial, or opens it through its installer.
 */
package com.mx.garralia.addons;

import android.view.ContextMenu;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.navigation.NavigationHelper;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.core.MxPopupMenu;
import com.mx.core.MxMenuInflater;
import com.mx.core.MenuItem;
import com.mx.util.DebugLog;

final class AddonContextMenuHandler implements ContextMenuCallback {
	final MxExistsAddonsClientView view;
	AddonContextMenuHandler(MxExistsAddonsClientView clientView) {
        super();
        view = clientView;
    }

	@Override
	public final void onMenuItemSelected(MenuItem menuItem, ContextMenu.ContextMenuInfo menuInfo) {
        switch (menuItem.getItemId()) {
	        default:
	            break;
	
	        case R.id.addon_menu_update:
	        	// The update entry is found by a case-insensitive match on package name. Only the
	        	// first match is used, because the break below ends the loop. If nothing matches,
	        	// no toast is shown and nothing is downloaded.
	        	String addonId = view.selectedAddon.getPackageName();
	        	int count = view.addonItems.size();
	        	for (int i = 0; i < count; i++)
	        	{
	        		if (addonId.equalsIgnoreCase(view.addonItems.get(i).packageName))
	        		{
	        			String downUrl = AppEnvironment.getInstance().replaceUrlPlaceholders(view.addonItems.get(i).downloadUrl);
	        			String tag = MxExistsAddonsClientView.TAG;
	        			StringBuilder stringbuilder = (new StringBuilder("downUrl=")).append(downUrl);
	        			DebugLog.log();
	        			view.showToastMessage(view.getResources().getString(R.string.download_started));
	                    // The file name joins the name and the version with no separator, so "Foo"
	                    // with "1.2" gives "Foo1.2.apk".
	                    DownloadHelper.startDownload(view.getActivity(), downUrl, (new StringBuilder()).append(view.addonItems.get(i).name).append(view.addonItems.get(i).versionName).append(".apk").toString());
	                    break;
	        		}
	        	}
	        	break;
	        case R.id.addon_menu_quick_dial: 
            	if (NavigationHelper.isInQuickDial(view.selectedAddon.getPackageName())) {
	                Toast.makeText(view.getActivity(), view.getActivity().getText(R.string.toast_already_in_quickdial), Toast.LENGTH_SHORT).show();
	                // This break leaves the switch, not the method, so the statistics call below
	                // still runs.
	                break;
            	}
            	// A return of -1 from add is treated as failure, and no toast is shown in that
            	// case.
            	if (NavigationHelper.add(view.selectedAddon.getTitle(), 
            			view.selectedAddon.getPackageName(), 
            			view.selectedAddon.getIcon()) != -1L) {
            		Toast.makeText(view.getActivity(), view.getActivity().getText(R.string.toast_added_to_quickdial_success), Toast.LENGTH_SHORT).show();
            	}
            	break;
            	
            case R.id.addon_menu_open: 
            	AddonInstaller installer = AddonInstallerFactory.getInstaller(view.selectedAddon.getPackageName());
            	// With no installer for the package, the open entry does nothing. onCreateMenu
            	// normally removes it in that case.
            	if (installer != null) {
            		installer.install(view.getActivity(), null);
            	}
	            break;
        }
        // Runs after the switch for every item id, including ids the switch does not handle.
        StatisticsManager.getInstance().recordUiCommand(11, menuItem.getItemId());
    }

	@Override
	public final boolean onCreateMenu(MxPopupMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
        if (view.hasUpdate(view.selectedAddon))
            (new MxMenuInflater(view.getContext())).inflate(R.xml.cm_update_exists_apps, menu);
        else
            (new MxMenuInflater(view.getContext())).inflate(R.xml.cm_exists_apps, menu);
        // Without an installer, both open and quick dial are dropped. Quick dial is also dropped
        // below when the add-on cannot join navigation.
        if (AddonInstallerFactory.getInstaller(view.selectedAddon.getPackageName()) == null) {
        	menu.removeItem(R.id.addon_menu_open);
            menu.removeItem(R.id.addon_menu_quick_dial);
        }
        if (!view.selectedAddon.canAddToNavigation())
        	menu.removeItem(R.id.addon_menu_quick_dial);
        return true;
    }
}
