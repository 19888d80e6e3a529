package com.dornemex.youshang.android.scm.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dornemex.youshang.android.scm.R;

import java.lang.ref.SoftReference;

/**
 * Picture cropper: the picture can be dragged and pinched under a fixed frame, and the part
 * inside the frame is cut out. A bar at the bottom holds the cancel and crop buttons.
 */
public class CropView extends FrameLayout {

	private final ImageArea imageArea;
	private CropButtonClickListener listener;

	private int frameWidth;
	private int frameHeight;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageArea = new ImageArea(context);
		addView(imageArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(0x99000000);
		Button cancel = new Button(context);
		cancel.setText(R.string.cancel);
		Button crop = new Button(context);
		crop.setText(R.string.ok);
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(crop, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancelClick();
				}
			}
		});
		crop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCropClick();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes all the room it is offered, also when laid out with wrap_content.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void setOnCropButtonClickListener(CropButtonClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Size of the crop frame in pixels; a frame larger than the view is shrunk to fit, keeping
	 * its proportions.
	 */
	public void setFrameSize(int width, int height) {
		this.frameWidth = width;
		this.frameHeight = height;
		imageArea.placed = false;
		imageArea.requestLayout();
		imageArea.invalidate();
	}

	/**
	 * The picture to crop, already turned upright. The size arguments (height, then width) are
	 * those of the picture itself, which is placed from its own size.
	 */
	public void setBitmap(SoftReference<Bitmap> bitmapRef, int bitmapHeight, int bitmapWidth) {
		imageArea.setBitmap(bitmapRef.get());
	}

	/**
	 * The part of the picture inside the frame, at the frame's size on screen.
	 */
	public Bitmap getCroppedBitmap(Context context) {
		return imageArea.crop();
	}

	public void release() {
		imageArea.release();
	}

	public interface CropButtonClickListener {

		void onCropClick();

		void onCancelClick();
	}

	private class ImageArea extends View {

		private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint shadePaint = new Paint();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Matrix matrix = new Matrix();
		private final RectF frame = new RectF();
		private final ScaleGestureDetector scaleDetector;

		private Bitmap bitmap;
		private float lastX;
		private float lastY;
		private boolean placed;

		ImageArea(Context context) {
			super(context);
			shadePaint.setColor(0x99000000);
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
							detector.getFocusX(), detector.getFocusY());
					keepFrameCovered();
					invalidate();
					return true;
				}
			});
		}

		void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			placed = false;
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			placed = false;
		}

		private void layoutFrame() {
			float fw = frameWidth > 0 ? frameWidth : getWidth();
			float fh = frameHeight > 0 ? frameHeight : getWidth();
			float fit = Math.min(1f, Math.min(getWidth() / fw, getHeight() / fh));
			fw *= fit;
			fh *= fit;
			float left = (getWidth() - fw) / 2;
			float top = (getHeight() - fh) / 2;
			frame.set(left, top, left + fw, top + fh);
		}

		/**
		 * Starts with the picture just covering the frame, centred on it.
		 */
		private void placeBitmap() {
			layoutFrame();
			matrix.reset();
			if (bitmap != null) {
				float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
				matrix.postScale(scale, scale);
				matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
						frame.centerY() - bitmap.getHeight() * scale / 2);
			}
			placed = true;
		}

		/**
		 * Scales up and moves the picture so that no empty space shows inside the frame.
		 */
		private void keepFrameCovered() {
			if (bitmap == null) {
				return;
			}
			RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(shown);
			if (shown.width() < frame.width() || shown.height() < frame.height()) {
				float scale = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
				matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
				shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				matrix.mapRect(shown);
			}
			float dx = 0;
			float dy = 0;
			if (shown.left > frame.left) {
				dx = frame.left - shown.left;
			} else if (shown.right < frame.right) {
				dx = frame.right - shown.right;
			}
			if (shown.top > frame.top) {
				dy = frame.top - shown.top;
			} else if (shown.bottom < frame.bottom) {
				dy = frame.bottom - shown.bottom;
			}
			matrix.postTranslate(dx, dy);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (!placed) {
				placeBitmap();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, matrix, bitmapPaint);
			}
			canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					keepFrameCovered();
					invalidate();
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
				lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
				break;
			default:
				break;
			}
			return true;
		}

		Bitmap crop() {
			if (!placed) {
				placeBitmap();
			}
			Bitmap out = Bitmap.createBitmap(Math.max(1, (int) frame.width()), Math.max(1, (int) frame.height()),
					Bitmap.Config.ARGB_8888);
			if (bitmap != null && !bitmap.isRecycled()) {
				Canvas canvas = new Canvas(out);
				canvas.translate(-frame.left, -frame.top);
				canvas.drawBitmap(bitmap, matrix, bitmapPaint);
			}
			return out;
		}

		void release() {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}
}
