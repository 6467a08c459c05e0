package com.mx.garralia;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.mx.garralia.statistics.SessionTracker;

/**
 * Sends the session reports that SessionTracker hands over when the browser closes (action
 * com.mx.garralia.tracker.session, extra session_data: the report's JSON), so that the send outlives
 * the closed window. With reporting off the report is kept for a later start to send. The service
 * stops itself once every report it was given is handled.
 */
public class ShortLivedHttpService extends Service {
	static final String ACTION_SESSION = "com.mx.garralia.tracker.session";

	private HandlerThread worker;
	private Handler workHandler;
	private Handler stopHandler;
	private int pending;

	static void releaseResources(ShortLivedHttpService service) {
		service.worker.quit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		stopHandler = new ServiceStopHandler(this);
		worker = new HandlerThread("session-report");
		worker.start();
		workHandler = new Handler(worker.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String data = intent != null && ACTION_SESSION.equals(intent.getAction())
				? intent.getStringExtra("session_data") : null;
		synchronized (this) {
			pending++;
		}
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					if (AppEnvironment.enabled) {
						SessionTracker.sendTrackUrl(data);
					} else {
						SessionTracker.keepUnsentSession(ShortLivedHttpService.this, data);
					}
				}
				synchronized (ShortLivedHttpService.this) {
					if (--pending == 0) {
						stopHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
