package com.fenletro.app.zxing.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.Result;
import com.mx.garralia.MxQRcodeCaptureActivity;
import com.mx.garralia.R;

/**
 * The capture activity's handler on the UI thread: starts the preview and the decode thread,
 * asks for a frame at a time and takes DecodeHandler's success and failure replies.
 */
public final class CaptureActivityHandler extends Handler {

	private final MxQRcodeCaptureActivity activity;
	private final DecodeThread decodeThread;

	public CaptureActivityHandler(MxQRcodeCaptureActivity activity) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode_succeeded:
			activity.handleDecode((Result) msg.obj,
					(Bitmap) msg.getData().getParcelable("barcode_bitmap"));
			break;
		case R.id.decode_failed:
			// No code in that frame: decode the next one.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		default:
			break;
		}
	}

	/** Stops the preview and the decode thread; replies still queued are dropped. */
	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException ignored) {
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
