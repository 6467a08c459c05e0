package com.mx.garralia.skin.skincenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.mx.garralia.util.BackgroundHelper;
import com.mx.core.MxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture for a DIY skin from the camera or the gallery (cropped to the skin's aspect where
 * the gallery crops), saves it as a new file of the DIY folder and hands that file to the callback.
 * The activity passes its results on through onActivityResult.
 */
final class DiyPicBridge {
	static final int REQUEST_CAMERA = 3001;
	static final int REQUEST_PICTURE = 3002;

	final MxActivity activity;
	private String dir;
	private int aspectX;
	private int aspectY;
	private int outputX;
	private int outputY;
	private DiyPictureCallback callback;
	/** Where the camera writes its photo (a new gallery entry). */
	private Uri photoUri;

	DiyPicBridge(MxActivity activity) {
		this.activity = activity;
	}

	/** Pictures go to dir; the gallery crops them to aspectX:aspectY, and to outputX x outputY when those are above 0. */
	void init(String dir, int aspectX, int aspectY, int outputX, int outputY) {
		this.dir = dir;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
	}

	void setCallback(DiyPictureCallback callback) {
		this.callback = callback;
	}

	void takePhoto() {
		photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	void pickPicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		if (outputX > 0 && outputY > 0) {
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_PICTURE);
	}

	/**
	 * A picture came back: the camera's photo, or the picture the gallery points at, or the
	 * cropped picture it returns itself. It is saved in the DIY folder and made a skin.
	 */
	void onActivityResult(Intent data, int requestCode, int resultCode) {
		if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_PICTURE)) {
			return;
		}
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, "diy_" + System.currentTimeMillis() + ".jpg");
		Uri source = requestCode == REQUEST_CAMERA ? photoUri : data == null ? null : data.getData();
		if (source != null) {
			copy(source, file);
		} else if (data != null && data.getParcelableExtra("data") instanceof Bitmap) {
			BackgroundHelper.saveBitmap((Bitmap) data.getParcelableExtra("data"), file.getPath());
		}
		if (file.length() > 0 && callback != null) {
			callback.downloadSkin(file.getPath());
		}
	}

	private void copy(Uri uri, File file) {
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}
}
