package com.mx.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBroadcasterTest {

	static class Recorder implements Skinnable {
		final List<String> got = new ArrayList<String>();

		@Override
		public void onReceiveAction(Context context, Intent intent) {
			got.add(intent.getAction() + ":" + intent.getStringExtra("resource"));
		}
	}

	@Test
	public void anIntentReachesOnlyTheReceiversOfItsAction() {
		AppBroadcaster bus = AppBroadcaster.getInstance();
		Recorder res = new Recorder();
		Recorder skin = new Recorder();
		bus.register("com.mx.garralia.RES_DOWNLOAD", res);
		bus.registerReceiver("com.mx.action.skin.changed", skin);

		bus.sendBroadcast(new Intent("com.mx.garralia.RES_DOWNLOAD").putExtra("resource", "topsites"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[com.mx.garralia.RES_DOWNLOAD:topsites]", res.got.toString());
		assertEquals(0, skin.got.size());

		bus.unregister(res);
		bus.broadcast(new Intent("com.mx.garralia.RES_DOWNLOAD"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, res.got.size());
	}

	@Test
	public void aSystemBroadcastOfARegisteredActionIsPassedOn() {
		Recorder skin = new Recorder();
		AppBroadcaster.getInstance().register("com.mx.action.skin.changed", skin);
		AppBroadcaster.getInstance().init(RuntimeEnvironment.getApplication());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mx.action.skin.changed"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[com.mx.action.skin.changed:null]", skin.got.toString());
	}
}
