package com.mx.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's broadcasts by action. An intent sent here reaches, on the main thread, every Skinnable
 * registered for its action. Once a context is set, intents that the system or other code send with
 * Context.sendBroadcast for a registered action reach them too.
 */
public final class AppBroadcaster {
	private static AppBroadcaster instance;

	private final HashMap<String, List<Skinnable>> receivers = new HashMap<String, List<Skinnable>>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;

	private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			dispatch(intent);
		}
	};

	public static synchronized AppBroadcaster getInstance() {
		if (instance == null) {
			instance = new AppBroadcaster();
		}
		return instance;
	}

	/** Sets the context that receivers get, and listens for the registered actions sent to it. */
	public static void register(Activity activity) {
		getInstance().init(activity);
	}

	public synchronized void init(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (app == context) {
			return;
		}
		context = app;
		for (String action : receivers.keySet()) {
			listen(action);
		}
	}

	private void listen(String action) {
		IntentFilter filter = new IntentFilter(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(systemReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(systemReceiver, filter);
		}
	}

	public synchronized void register(String action, Skinnable receiver) {
		List<Skinnable> list = receivers.get(action);
		if (list == null) {
			list = new ArrayList<Skinnable>();
			receivers.put(action, list);
			if (context != null) {
				listen(action);
			}
		}
		if (!list.contains(receiver)) {
			list.add(receiver);
		}
	}

	public void registerReceiver(String action, Skinnable receiver) {
		register(action, receiver);
	}

	public synchronized void unregister(Skinnable receiver) {
		for (List<Skinnable> list : receivers.values()) {
			list.remove(receiver);
		}
	}

	public void unregisterReceiver(Skinnable receiver) {
		unregister(receiver);
	}

	public void sendBroadcast(final Intent intent) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatch(intent);
			}
		});
	}

	public void broadcast(Intent intent) {
		sendBroadcast(intent);
	}

	public void send(Intent intent) {
		sendBroadcast(intent);
	}

	private void dispatch(Intent intent) {
		List<Skinnable> targets;
		synchronized (this) {
			List<Skinnable> list = receivers.get(intent.getAction());
			if (list == null) {
				return;
			}
			targets = new ArrayList<Skinnable>(list);
		}
		for (Skinnable receiver : targets) {
			receiver.onReceiveAction(context, intent);
		}
	}
}
