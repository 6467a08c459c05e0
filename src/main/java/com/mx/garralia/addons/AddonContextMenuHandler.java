package com.mx.garralia.addons;

import android.view.ContextMenu;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.navigation.NavigationHelper;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.core.MxPopupMenu;
import com.mx.core.MxMenuInflater;
import com.mx.core.MenuItem;
import com.mx.util.DebugLog;

final class AddonContextMenuHandler implements ContextMenuCallback {
	final MxExistsAddonsClientView view;
	AddonContextMenuHandler(MxExistsAddonsClientView mxexistsaddonsclientview) {
        super();
        view = mxexistsaddonsclientview;
    }

	@Override
	public final void onMenuItemSelected(MenuItem menuItem, ContextMenu.ContextMenuInfo contextmenuinfo) {
        switch (menuItem.getItemId()) {
	        default:
	            break;
	
	        case 2131231330:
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
	        			view.showToastMessage(view.getResources().getString(2131165298));
	                    DownloadHelper.startDownload(view.getActivity(), downUrl, (new StringBuilder()).append(view.addonItems.get(i).name).append(view.addonItems.get(i).versionName).append(".apk").toString());
	                    break;
	        		}
	        	}
	        	break;
	        case 2131231280: 
            	if (NavigationHelper.isInQuickDial(view.selectedAddon.getPackageName())) {
	                Toast.makeText(view.getActivity(), view.getActivity().getText(2131165366), 0).show();
	                break;
            	}
            	if (NavigationHelper.add(view.selectedAddon.getTitle(), 
            			view.selectedAddon.getPackageName(), 
            			view.selectedAddon.getIcon()) != -1L) {
            		Toast.makeText(view.getActivity(), view.getActivity().getText(2131165368), 0).show();
            	}
            	break;
            	
            case 2131231329: 
            	AddonInstaller installer = AddonInstallerFactory.getInstaller(view.selectedAddon.getPackageName());
            	if (installer != null) {
            		installer.install(view.getActivity(), null);
            	}
	            break;
        }
        StatisticsManager.getInstance().recordUiCommand(11, menuItem.getItemId());
    }

	@Override
	public final boolean onCreateMenu(MxPopupMenu contextmenu, ContextMenu.ContextMenuInfo contextmenuinfo) {
        if (view.hasUpdate(view.selectedAddon))
            (new MxMenuInflater(view.getContext())).inflate(2131034126, contextmenu);
        else
            (new MxMenuInflater(view.getContext())).inflate(2131034125, contextmenu);
        if (AddonInstallerFactory.getInstaller(view.selectedAddon.getPackageName()) == null) {
        	contextmenu.removeItem(2131231329);
            contextmenu.removeItem(2131231280);
        }
        if (!view.selectedAddon.canAddToNavigation())
        	contextmenu.removeItem(2131231280);
        return true;
    }
}
