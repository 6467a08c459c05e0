package com.fenletro.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenletro.app.zxing.camera.CameraManager;
import com.mx.garralia.R;

/**
 * Drawn over the camera preview: darkens all but the framing rectangle and marks its corners.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setColor(getResources().getColor(R.color.qr_viewfinder_mask));
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(getResources().getColor(R.color.qr_viewfinder_corner));
		int len = frame.width() / 8;
		int thick = Math.max(4, len / 6);
		for (int x : new int[] { frame.left, frame.right - len }) {
			canvas.drawRect(x, frame.top, x + len, frame.top + thick, paint);
			canvas.drawRect(x, frame.bottom - thick, x + len, frame.bottom, paint);
		}
		for (int y : new int[] { frame.top, frame.bottom - len }) {
			canvas.drawRect(frame.left, y, frame.left + thick, y + len, paint);
			canvas.drawRect(frame.right - thick, y, frame.right, y + len, paint);
		}
	}
}
