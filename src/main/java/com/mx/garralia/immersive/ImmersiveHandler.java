/*
 * Handler bound to an ImmersiveModeManager: a message with what 1 and a View in obj hides the
 * system bars on that view again, and other messages are ignored.
 */
package com.mx.garralia.immersive;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ImmersiveHandler extends Handler {
    final ImmersiveModeManager owner;

    ImmersiveHandler(ImmersiveModeManager manager) {
        super();
        owner = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (1 == message.what && message.obj != null) {
            View view = (View) message.obj;
            owner.hideSystemUI(view);
        }
    }
}
