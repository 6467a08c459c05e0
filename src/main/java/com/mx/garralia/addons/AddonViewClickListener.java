/*
 * Starts installing the AddonListItem held as the clicked view's tag, passing false where the
 * row-tap path passes true.
 */
package com.mx.garralia.addons;

import android.view.View;

final class AddonViewClickListener implements View.OnClickListener {
	final AddonItemHolder holder;
	AddonViewClickListener(AddonItemHolder itemHolder) {
        super();
        holder = itemHolder;
    }

	@Override
	public final void onClick(View view) {
        AddonListItem item = (AddonListItem)view.getTag();
        holder.clientView.installItem(item, false);
    }
}
