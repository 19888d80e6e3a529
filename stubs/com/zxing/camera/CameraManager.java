// Part of the app's bundled barcode-capture screen (com.zxing.*, not served): the camera access.
// Frames come from android.hardware.Camera; here the camera's sensor is the stand-in CameraLens.
package com.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens and closes the camera, runs its preview, switches the torch and hands single preview
 * frames to the decoder. One instance, made by {@link #init}.
 */
public final class CameraManager {
    private static CameraManager cameraManager;

    private final Context context;
    private final boolean topScan;
    private final boolean autoFocus;
    private Camera camera;
    private boolean previewing;
    private Point previewSize;
    private Rect framingRect;
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            Handler h;
            synchronized (CameraManager.this) {
                h = previewHandler;
                previewHandler = null;
            }
            if (h != null && data != null) {
                h.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
            }
        }
    };

    /**
     * @param topScan   the scan window sits in the upper part of the screen instead of its centre
     * @param autoFocus keep the lens focusing continuously where the camera can
     */
    public static void init(Context context, boolean topScan, boolean autoFocus) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext(), topScan, autoFocus);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context, boolean topScan, boolean autoFocus) {
        this.context = context;
        this.topScan = topScan;
        this.autoFocus = autoFocus;
    }

    /**
     * Opens the back camera (or the front one when asked and present) and shows its preview on the
     * holder. Throws IOException when there is no camera.
     */
    public synchronized void openDriver(SurfaceHolder holder, boolean front) throws IOException {
        if (camera == null) {
            int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    camera = Camera.open(i);
                }
            }
            if (camera == null) {
                camera = Camera.open();
            }
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (autoFocus && focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewSize = size != null && size.width > 0 && size.height > 0
                    ? new Point(size.width, size.height) : new Point(640, 480);
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                camera.setDisplayOrientation(90);
            }
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            CameraLens.cancel(previewCallback);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what (arg1 width, arg2 height, obj the
     * NV21 bytes); nothing while the preview is stopped.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        Camera cam;
        synchronized (this) {
            if (camera == null || !previewing) {
                return;
            }
            previewHandler = handler;
            previewMessage = what;
            cam = camera;
            cam.setOneShotPreviewCallback(previewCallback);
        }
        CameraLens.request(previewCallback, cam, previewSize.x, previewSize.y);
    }

    /** The flash mode of the open camera; null when closed or without a flash. */
    public synchronized String getFlashMode() {
        return camera != null ? camera.getParameters().getFlashMode() : null;
    }

    public void turnOnFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnOffFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private synchronized void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * The scan window on screen: three quarters of the shorter screen side, square, centred
     * across; down the screen centred, or at a sixth of the height for a top scan.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
            int left = (dm.widthPixels - side) / 2;
            int top = topScan ? dm.heightPixels / 6 : (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
