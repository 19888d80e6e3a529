/*
 * Fills its bounds with the ColorDrawable's color as a rounded rectangle rather than a plain one.
 * The outline path is rebuilt whenever the bounds change and is painted with an anti-aliased
 * Paint.
 */
package com.dornemex.youshang.android.scm.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

/**
 * 圆角颜色背景
 *
 */
public class RoundRectColorDrawable extends ColorDrawable {
	private Path path;
	private RectF rectF;
	private int cornerRadius;
	private Paint paint;

	public RoundRectColorDrawable(int color, int cornerRadius) {
		super(color);
		this.cornerRadius = cornerRadius;
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		path = new Path();
		rectF = new RectF();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		rectF.set(bounds);
		path.reset();
		path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		// The top byte is the alpha. A fully transparent color such as 0x00FF0000 gives 0 here,
		// and drawing is skipped.
		if (getColor() >>> 24 != 0) {
			paint.setColor(getColor());
			canvas.drawPath(path, paint);
		}
	}
	
}
