/*
 * Handler that, on any message, releases the owning service's resources through releaseResources
 * and then calls stopSelf on it.
 */
package com.mx.garralia;

import android.os.Handler;
import android.os.Message;

final class ServiceStopHandler extends Handler {
    final ShortLivedHttpService owner;

    ServiceStopHandler(ShortLivedHttpService service) {
        owner = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        ShortLivedHttpService.releaseResources(owner);
        owner.stopSelf();
    }
}
