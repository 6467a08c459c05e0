/*
 * Keeps the skin center tabs in step with paging: when the pager reports a new index, the matching
 * tab is highlighted and TabHostController shows that page.
 */
package com.mx.garralia.skin.skincenter;

import com.mx.garralia.widget.OnIndexChangedListener;

final class SkinTabListener implements OnIndexChangedListener {
    SkinTabListener(MxSkinCenterClientView clientView) {
        this.view = clientView;
    }
    
    @Override
    public final void onIndexChanged(int index) {
        MxSkinCenterClientView.selectTab(this.view, index);
        view.tabHostController.showPage(index);
    }
    
    final MxSkinCenterClientView view; 
}
