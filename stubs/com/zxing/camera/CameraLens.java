// Stand-in for the camera's sensor (what stands in front of the lens); no library class. A run or
// test puts a code in front of the camera with show(code), and the capture screen's next preview
// frame carries that code, as a real camera would deliver it.
package com.zxing.camera;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Hands preview frames with a given code to the camera's preview callback. A shown code is seen
 * by one frame (the pending request, or else the next one) and then taken away, as a product is
 * moved past the camera. Frames are NV21: the code drawn black on white in the grey (Y) plane,
 * printable ASCII up to 20 characters (product codes) as Code 128, anything else as a QR code.
 */
public final class CameraLens {
    private static String shown;
    private static Camera.PreviewCallback waiting;
    private static Camera waitingCamera;
    private static int waitingWidth;
    private static int waitingHeight;

    private CameraLens() {
    }

    /** Puts a code in front of the camera. */
    public static void show(String code) {
        Camera.PreviewCallback cb;
        Camera camera;
        int w, h;
        synchronized (CameraLens.class) {
            if (waiting == null) {
                shown = code;
                return;
            }
            cb = waiting;
            camera = waitingCamera;
            w = waitingWidth;
            h = waitingHeight;
            waiting = null;
            waitingCamera = null;
        }
        cb.onPreviewFrame(frame(code, w, h), camera);
    }

    /** A one-shot frame request of CameraManager: answered now if a code is shown, else when one is. */
    static void request(Camera.PreviewCallback cb, Camera camera, int width, int height) {
        String code;
        synchronized (CameraLens.class) {
            code = shown;
            shown = null;
            if (code == null) {
                waiting = cb;
                waitingCamera = camera;
                waitingWidth = width;
                waitingHeight = height;
                return;
            }
        }
        cb.onPreviewFrame(frame(code, width, height), camera);
    }

    /** Drops a waiting request (the preview stopped). */
    static synchronized void cancel(Camera.PreviewCallback cb) {
        if (waiting == cb) {
            waiting = null;
            waitingCamera = null;
        }
    }

    private static byte[] frame(String code, int width, int height) {
        boolean ascii = code.length() <= 20 && code.matches("[\\x20-\\x7e]+");
        BitMatrix m;
        try {
            if (ascii) {
                m = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, width * 3 / 4, height / 2);
            } else {
                Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
                int side = Math.min(width, height) * 3 / 4;
                m = new MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, side, side, hints);
            }
        } catch (WriterException e) {
            throw new IllegalArgumentException("cannot draw code: " + code, e);
        }
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, 0, width * height, (byte) 0xFF);
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        int left = (width - m.getWidth()) / 2;
        int top = (height - m.getHeight()) / 2;
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    nv21[(top + y) * width + left + x] = 0;
                }
            }
        }
        return nv21;
    }
}
