/*
 * Handles the action button: starts or sends the box's intent as its "type" extra selects,
 * defaulting to an activity, then calls dismiss().
 */
package com.mx.garralia.messagebox;

import android.text.TextUtils;
import android.view.View;

final class SimpleMessageBoxActionListener implements View.OnClickListener {

    final SimpleMessageBox box;

    SimpleMessageBoxActionListener(SimpleMessageBox box) {
        this.box = box;
    }

    @Override
    public final void onClick(View v) {
        // Disabled first so further taps on this button do nothing; show() enables it again.
        v.setEnabled(false);
        if (box.intent != null) {
            String type = box.intent.getStringExtra("type");
            if (TextUtils.isEmpty(type))
                type = "activity";
            if (type.equals("activity"))
                box.activity.startActivity(box.intent);
            else if (type.equals("service"))
                box.activity.startService(box.intent);
            else if (type.equals("broadcast"))
                box.activity.sendBroadcast(box.intent);
        }
        box.dismiss();
    }

}
