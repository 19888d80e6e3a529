/*
 * An image view inside a dialog that can be dragged with one finger and pinch-zoomed with two, all
 * done through its image matrix. A new bitmap is scaled to the given width and centred vertically.
 * Each gesture saves the matrix when it starts and rebuilds the transform from that copy on every
 * move, so steps do not compound. A quick tap dismisses the dialog. Lifting a finger reports the
 * view's left and top to an optional listener.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	// these matrices will be used to move and zoom image
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts; each move resets matrix to it and applies the total
	 * change since then.
	 */
	private Matrix savedMatrix = new Matrix();

	// we can be in one of these 3 states
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	// remember some things for zooming
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger spacing when the pinch starts; the zoom factor is the current spacing divided by it.
	 */
	private float oldDist = 1f;

	private OnPositionChangeListener listener;
	/**
	 * Down time and point, compared on release to tell a tap from a drag.
	 */
	private long downTime = 0;
	private float downX = 0;
	private float downY = 0;
	private int width;
	private int height;
	private Dialog dialog;

	public TouchImageView(Context context, AttributeSet attrs, int width,
			int height, Dialog dialog) {
		super(context, attrs);
		this.width = width;
		this.height = height;
		this.dialog = dialog;
		init();
	}

	public void setListener(OnPositionChangeListener listener) {
		this.listener = listener;
	}

	public TouchImageView(Context context, int width, int height, Dialog dialog) {
		this(context, null, width, height, dialog);
	}

	private void init() {
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		matrix.set(getImageMatrix());
		// Fits the bitmap to the width. For example, with width 1080 and a 540 × 400 bitmap, the
		// scale is 2. With height 1920, the y shift is 960 − 400 = 560, minus the status bar
		// height.
		float scale = (float) width / bm.getWidth();
		matrix.postScale(scale, scale, 0, 0);
		matrix.postTranslate(0,
				(int) (this.height / 2.0F - scale * bm.getHeight() / 2.0F -
						getStatusBarHeight()));
		setImageMatrix(matrix);
	}

	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");

		if (resourceId > 0) {
			statusBarHeight = getResources()
					.getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			matrix.set(getImageMatrix());
			savedMatrix.set(matrix);
			downX = event.getX();
			downY = event.getY();
			downTime = System.currentTimeMillis();

			startPoint.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP: {
			int left = getLeft();
			int top = getTop();
			if (this.listener != null) {
				this.listener.onPositionChanged(left, top);
			}
			// A tap means under 500 ms and under 15 px of movement on each axis.
			if (Math.abs(System.currentTimeMillis() - downTime) < 500 &&
					Math.abs(downX - event.getX()) < 15
					&& Math.abs(downY - event.getY()) < 15) {
				dialog.dismiss();
			}
			mode = NONE;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			int left = getLeft();
			int top = getTop();
			if (this.listener != null) {
				this.listener.onPositionChanged(left, top);
			}
			// Lifting one of two fingers ends the gesture, and the remaining finger has no effect
			// until a new down event.
			mode = NONE;
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.v("MulitPointTouchListener", "ACTION_POINTER_DOWN");
			oldDist = getSpacing(event);
			savedMatrix.set(matrix);
			setMidPoint(midPoint, event);
			mode = ZOOM;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startPoint.x, event.getY()
						- startPoint.y);
			} else if (mode == ZOOM) {
				float newDist = getSpacing(event);
				Log.d("MulitPointTouchListener", "newDist=" + newDist);
				PointF mid = getMidPoint(event);
				matrix.set(savedMatrix);
				// Follows the midpoint's movement, then scales about the new midpoint, so the
				// image pans and zooms with the fingers.
				matrix.postTranslate(mid.x - midPoint.x, mid.y - midPoint.y);
				matrix.postScale(newDist / oldDist, newDist / oldDist, mid.x,
						mid.y);
			}
			break;
		}
		setImageMatrix(matrix);

		// Returning true for every event keeps the whole gesture coming to this view.
		return true;
	}

	private PointF getMidPoint(MotionEvent event) {
		PointF point = new PointF();
		point.set((event.getX(0) + event.getX(1)) / 2,
				(event.getY(0) + event.getY(1)) / 2);
		return point;
	}

	private float getSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void setMidPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2,
				(event.getY(0) + event.getY(1)) / 2);
	}

	public interface OnPositionChangeListener {
		public void onPositionChanged(int left, int top);
	}
}
