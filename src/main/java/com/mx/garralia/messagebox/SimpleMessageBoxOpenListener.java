/*
 * Handles a tap on the message body the same way the action button does, but without disabling the
 * tapped view.
 */
package com.mx.garralia.messagebox;

import android.text.TextUtils;
import android.view.View;

final class SimpleMessageBoxOpenListener implements View.OnClickListener {

    final SimpleMessageBox box;

    SimpleMessageBoxOpenListener(SimpleMessageBox box) {
        this.box = box;
    }

    @Override
    public final void onClick(View v) {
        if (box.intent != null) {
            String type = box.intent.getStringExtra("type");
            if (TextUtils.isEmpty(type))
                type = "activity";
            // An unrecognised type launches nothing, yet the box is still dismissed below.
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
