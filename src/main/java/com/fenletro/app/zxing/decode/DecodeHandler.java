/*
 * Handles messages on the looper of the thread it was created on. Each decode message carries a
 * camera frame, which is turned a quarter turn, binarized and passed to a MultiFormatReader set up
 * once with the constructor's hints. The outcome goes back to the capture activity's handler as
 * decode_succeeded, with the result and a cropped greyscale bitmap, or as decode_failed. A quit
 * message stops the looper.
 */
package com.fenletro.app.zxing.decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.camera.PlanarYUVLuminanceSource;
import com.mx.garralia.MxQRcodeCaptureActivity;
import com.mx.garralia.R;

import java.util.Hashtable;

final class DecodeHandler  extends Handler
{
	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final MxQRcodeCaptureActivity activity;
	private final MultiFormatReader reader;

	DecodeHandler(MxQRcodeCaptureActivity activity, Hashtable<DecodeHintType, Object> hints)
	{
		reader = new MultiFormatReader();
		reader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case R.id.quit:
			// Stops the looper of the thread handling this message, so no later messages are
			// processed.
			Looper.myLooper().quit();
			break;
		case R.id.decode:
			byte[] data = (byte[]) msg.obj;
			int width = msg.arg1;
			int height = msg.arg2;
			
			long start = System.currentTimeMillis();
			
			// Turns the frame 90 degrees clockwise: source pixel (x, y) lands at row x, column
			// height-1-y. With width 4 and height 3, pixel (0, 0) goes to index 2, the end of the
			// first new row of 3. Only the first width*height bytes are moved; any extra bytes
			// stay zero.
			byte[] rotatedData = new byte[data.length];
			for (int y = 0; y < height; y++) 
			{
				for (int x = 0; x < width; x++)
					rotatedData[x * height + height - y - 1] = data[x + y * width];
			}
			int tmp = width; // swap the dimensions to match the rotated frame
			width = height;
			height = tmp;
			
			PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

			Result result = null;
			try {
				result = reader.decodeWithState(bitmap);
			} catch (ReaderException ignored) {
			} finally {
				// Resetting after every attempt, whether or not a code was found, keeps one
				// frame's reader state out of the next.
				reader.reset();
			}

			if (result != null)
			{
				long end = System.currentTimeMillis();
				Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + result.toString());

				Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded,
						result);
				Bundle bundle = new Bundle();
				bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
				message.setData(bundle);
				message.sendToTarget();
			}
			else
			{
				Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
			}
			break;
		default:
			break;
		}

	}

}
