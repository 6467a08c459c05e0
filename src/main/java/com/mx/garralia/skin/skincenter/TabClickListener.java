/*
 * Switches the skin center to the tapped tab. The tab's index is its position among its parent's
 * children, and that index drives the tab highlight, the shown page and, if it differs, the pager.
 */
package com.mx.garralia.skin.skincenter;

import android.view.View;
import android.view.ViewGroup;

final class TabClickListener implements View.OnClickListener {
	TabClickListener(MxSkinCenterClientView clientView) {
		this.clientView = clientView;
	}

	@Override
	public final void onClick(View view) {
		ViewGroup viewgroup = (ViewGroup) view.getParent();
		int position;
		int count = viewgroup.getChildCount();
		position = 0;
		// If the view is not found among the children, position stays 0 and the first tab is
		// chosen.
		for (int i = 0; i < count; i++) {
			if (view.equals(viewgroup.getChildAt(i))) {
				position = i;
			}
		}
		
		MxSkinCenterClientView.selectTab(clientView, position);
		
		TabHostController tabHostController = clientView.tabHostController;
		tabHostController.showPage(position);
		
		// 页面与所点的tab不一致时同步切换
		if (position != tabHostController.host.pager.getCurrentIndex()) {
			tabHostController.host.pager.setCurrentIndex(position);
		}
	}

	final MxSkinCenterClientView clientView;
}
