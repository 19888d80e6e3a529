// Part of the app's bundled barcode-capture screen (com.zxing.*, not served).
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.camera.CameraManager;

/**
 * Overlay over the camera preview: darkens everything outside the scan window and draws the
 * window's corners.
 */
public final class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF00C853;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        if (manager == null) {
            return;
        }
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(CORNER_COLOR);
        int len = frame.width() / 10;
        int t = Math.max(2, len / 6);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + t, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + t, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + t, paint);
        canvas.drawRect(frame.right - t, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - t, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + t, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - t, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - t, frame.bottom - len, frame.right, frame.bottom, paint);
    }

    /** Redraws the overlay (a new scan started). */
    public void drawViewfinder() {
        invalidate();
    }
}
