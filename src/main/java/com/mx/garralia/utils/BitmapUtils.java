package com.mx.garralia.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers: decoding files, bytes and URLs, sampling, scaling, rounded thumbnails and PNG bytes.
 */
public final class BitmapUtils {

	/** The file's bitmap at the context's screen density, or null when it can't be decoded. */
	public static Bitmap loadBitmap(Context context, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
		}
		return bitmap;
	}

	/** The file decoded with sampling and scaled to w x h, or null when it can't be decoded. */
	public static Bitmap decodeScaled(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, w, w * h * 4);
		Bitmap sampled = BitmapFactory.decodeFile(path, options);
		if (sampled == null) {
			return null;
		}
		Bitmap scaled = scale(sampled, w, h);
		sampled.recycle();
		return scaled;
	}

	/**
	 * The power-of-two sample size that brings an outW x outH image to at most reqW wide and at most
	 * maxBytes as ARGB_8888 (4 bytes a pixel).
	 */
	public static int calculateSampleSize(int outW, int outH, int reqW, int maxBytes) {
		int sample = 1;
		while (outW / sample > reqW || (long) (outW / sample) * (outH / sample) * 4 > maxBytes) {
			sample *= 2;
		}
		return sample;
	}

	/** A new w x h bitmap of the source, filtered; never the source itself, so callers may recycle it. */
	public static Bitmap scale(Bitmap src, int w, int h) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/** The thumbnail effect: a copy with rounded corners. */
	public static Bitmap apply(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		float radius = Math.min(w, h) / 12f;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		return out;
	}

	/** A drawable of encoded image bytes, or null when they can't be decoded. */
	public static Drawable createDrawable(byte[] data) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/** The image at the URL, fetched over HTTP, as a BitmapDrawable; null when it can't be fetched or decoded. */
	public static Drawable loadDrawable(String url) {
		try (InputStream in = new URL(url).openConnection().getInputStream()) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The bitmap encoded as PNG. */
	public static byte[] toByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
