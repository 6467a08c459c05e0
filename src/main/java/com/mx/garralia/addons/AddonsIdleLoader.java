/*
 * Shows progress 20, then loads the add-on list from the "addons" resource path once the message
 * queue goes idle.
 */
package com.mx.garralia.addons;

import android.os.MessageQueue;

import com.mx.garralia.ResourceManager;

final class AddonsIdleLoader implements MessageQueue.IdleHandler {
	final MxAddonsListClientView view;
	AddonsIdleLoader(MxAddonsListClientView clientView) {
        super();
        view = clientView;
    }

	@Override
	public final boolean queueIdle() {
        view.notifyUpdateProgress(20);
        view.loadList(ResourceManager.getInstance().getResourcePath("addons"));
        // Returning false removes this handler, so the load runs once.
        return false;
    }
}
