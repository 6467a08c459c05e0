package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** The scanner fed with camera frames through Robolectric's camera shadow. */
@RunWith(RobolectricTestRunner.class)
public class MxQRcodeCaptureActivityTest {

	private static final String ADDRESS = "http://www.example.com/qr?from=scan";

	private ActivityController<MxQRcodeCaptureActivity> controller;
	private MxQRcodeCaptureActivity activity;
	private Camera.Size size;

	@Before
	public void openScanner() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		controller = Robolectric.buildActivity(MxQRcodeCaptureActivity.class).setup();
		activity = controller.get();
		// The shadow surface never reports itself; report it as the system would.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Robolectric keeps one Parameters per camera id, so this shows the preview size the scanner set.
		size = Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getPreviewSize();
	}

	@After
	public void closeScanner() {
		controller.pause();
	}

	@Test
	public void aFrameHoldingAnAddressReturnsIt() throws Exception {
		CameraManager.get().onPreviewFrame(frame(ADDRESS), null);
		waitUntil(this::finishedAfterIdle);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(ADDRESS, shadowOf(activity).getResultIntent()
				.getStringExtra(MxQRcodeCaptureActivity.EXTRA_RESULT));
	}

	@Test
	public void aFrameWithoutACodeFailsAndTheNextFrameIsDecoded() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		CameraManager.get().onPreviewFrame(frame(null), null);
		// The decoder's failure reply reaches the UI thread.
		waitUntil(() -> !shadowOf(Looper.getMainLooper()).isIdle());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getResultIntent());

		// Handling the failure asks for another frame, which is decoded.
		shadowOf(Looper.getMainLooper()).idle();
		CameraManager.get().onPreviewFrame(frame(ADDRESS), null);
		waitUntil(this::finishedAfterIdle);
		assertEquals(ADDRESS, shadowOf(activity).getResultIntent()
				.getStringExtra(MxQRcodeCaptureActivity.EXTRA_RESULT));
	}

	@Test
	public void backClosesTheScannerWithoutAResult() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	// An NV21 preview frame: white, with the code (if any) in black in its middle.
	private byte[] frame(String text) throws Exception {
		int width = size.width;
		int height = size.height;
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) 0xff);
		Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
		if (text != null) {
			int side = height / 2;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						frame[(top + y) * width + left + x] = 0;
					}
				}
			}
		}
		return frame;
	}

	// The decoder's reply, if any, is handled by the UI looper.
	private boolean finishedAfterIdle() {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.isFinishing();
	}

	// Decoding runs on its own thread: poll for up to five seconds.
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
