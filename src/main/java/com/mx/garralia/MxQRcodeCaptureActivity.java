package com.mx.garralia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.decode.CaptureActivityHandler;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * The QR scanner started by the address bar's QR button: shows the camera preview and returns
 * the first decoded code's text as the address to open (extra EXTRA_RESULT, RESULT_OK).
 */
public class MxQRcodeCaptureActivity extends Activity implements SurfaceHolder.Callback {

	public static final String EXTRA_RESULT = "SCAN_RESULT";

	private CaptureActivityHandler handler;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The viewfinder draws the camera manager's framing rectangle, so it must exist first.
		CameraManager.init(this);
		setContentView(R.layout.qr_capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// On a grant the activity resumes and comes back here.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
			return;
		}
		try {
			CameraManager.get().openDriver(holder);
		} catch (IOException | RuntimeException e) {
			closeWithError();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			closeWithError();
		}
	}

	private void closeWithError() {
		Toast.makeText(this, R.string.qr_camera_error, Toast.LENGTH_LONG).show();
		finish();
	}

	/** The handler DecodeHandler replies to. */
	public Handler getHandler() {
		return handler;
	}

	/** A code was read: its text goes back to the caller, and the scanner closes. */
	public void handleDecode(Result result, Bitmap barcode) {
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result.getText()));
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
