/*
 * Runs when the bar is tapped: sends the bar's intent as its "type" extra selects, defaulting to
 * an activity, then notifies the listener and hides the bar.
 */
package com.mx.garralia.messagebox;

import android.text.TextUtils;
import android.view.View;

final class TopListViewMessageBoxClickListener implements
        View.OnClickListener {

    final TopListViewMessageBox box;

    TopListViewMessageBoxClickListener(TopListViewMessageBox box) {
        this.box = box;
    }

    @Override
    public final void onClick(View v) {
        if (box.intent != null) {
            String type = box.intent.getStringExtra("type");
            if (TextUtils.isEmpty(type))
                type = "activity";
            // Uses the bar's own Context; if that is not an Activity, starting an activity needs
            // FLAG_ACTIVITY_NEW_TASK on the intent.
            if (type.equals("activity"))
                box.getContext().startActivity(box.intent);
            else if (type.equals("service"))
                box.getContext().startService(box.intent);
            else if (type.equals("broadcast"))
                box.getContext().sendBroadcast(box.intent);
        }
        if (box.listener != null)
            box.listener.onMessageClick();
        box.hide();
    }

}
