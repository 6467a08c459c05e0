package com.mx.melberio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mx.core.AppBroadcaster;
import com.mx.core.Skinnable;
import com.mx.garralia.net.NetworkUtils;

/**
 * Keeps the signed-in user's online time reported: start() sends the first report at once and listens
 * for the network; when it comes back, a report goes out straight away.
 */
final class OnlineStatusReceiver implements Skinnable {

	OnlineStatusReceiver() {
		start();
	}

	void start() {
		AppBroadcaster.getInstance().register(ConnectivityManager.CONNECTIVITY_ACTION, this);
		AccountManager.getInstance().scheduleOnlineTask(0);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (context != null && NetworkUtils.isConnected(context))
			AccountManager.getInstance().scheduleOnlineTask(0);
	}
}
