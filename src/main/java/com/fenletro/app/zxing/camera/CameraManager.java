package com.fenletro.app.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the QR scanner: opens it, runs the portrait preview, hands single
 * preview frames to the decoder on request and crops them to the on-screen framing rectangle.
 */
public final class CameraManager implements Camera.PreviewCallback {

	private static CameraManager cameraManager;

	private final Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;
	private Camera camera;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;

	private CameraManager(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The scanner runs in portrait whatever way the device was held at start.
		screenResolution = new Point(Math.min(metrics.widthPixels, metrics.heightPixels),
				Math.max(metrics.widthPixels, metrics.heightPixels));
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** Opens the camera and shows its preview in the holder's surface. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		camera = Camera.open();
		if (camera == null) {
			throw new IOException("No back camera");
		}
		camera.setPreviewDisplay(holder);
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = findPreviewSize(parameters);
		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);
		// The sensor is landscape and the scanner portrait; DecodeHandler turns the frames the same way.
		camera.setDisplayOrientation(90);
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(previewSize.width, previewSize.height);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			previewHandler = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	/** Sends the next preview frame to handler as message (arg1 width, arg2 height, obj data). */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// One frame per request: later frames wait until the decoder asks again.
		if (previewHandler != null) {
			previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data)
					.sendToTarget();
			previewHandler = null;
		}
	}

	/** The square in the middle of the screen that the code has to be held in, in screen pixels. */
	public Rect getFramingRect() {
		if (framingRect == null) {
			int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/** Crops a portrait frame of width x height to the part of it under the framing rectangle. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRect();
		// The preview fills the screen, so screen pixels scale to frame pixels on each axis.
		int left = rect.left * width / screenResolution.x;
		int top = rect.top * height / screenResolution.y;
		int right = rect.right * width / screenResolution.x;
		int bottom = rect.bottom * height / screenResolution.y;
		return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top);
	}

	// The supported size nearest the screen turned to the sensor's landscape.
	private Camera.Size findPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null) {
			return null;
		}
		Camera.Size best = null;
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			int diff = Math.abs(size.width - screenResolution.y) + Math.abs(size.height - screenResolution.x);
			if (diff < bestDiff) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}
}
