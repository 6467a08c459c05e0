package com.fenletro.app.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.mx.garralia.MxQRcodeCaptureActivity;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * The looper thread that runs DecodeHandler, so frames are decoded off the UI thread.
 */
final class DecodeThread extends Thread {

	private final MxQRcodeCaptureActivity activity;
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(MxQRcodeCaptureActivity activity) {
		super("DecodeThread");
		this.activity = activity;
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
	}

	/** The decode handler, once the thread's looper runs. */
	Handler getHandler() {
		try {
			handlerReady.await();
		} catch (InterruptedException ignored) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerReady.countDown();
		Looper.loop();
	}
}
