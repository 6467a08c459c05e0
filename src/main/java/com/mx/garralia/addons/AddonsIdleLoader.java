package com.mx.garralia.addons;

import android.os.MessageQueue;

import com.mx.garralia.ResourceManager;

final class AddonsIdleLoader implements MessageQueue.IdleHandler {
	final MxAddonsListClientView view;
	AddonsIdleLoader(MxAddonsListClientView mxaddonslistclientview) {
        super();
        view = mxaddonslistclientview;
    }

	@Override
	public final boolean queueIdle() {
        view.notifyUpdateProgress(20);
        view.loadList(ResourceManager.getInstance().getResourcePath("addons"));
        return false;
    }
}
