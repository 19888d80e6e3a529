// Stand-in for the POS device SDK class com.dorsaza.upos.sdk.scanner.ScannerManager (not served):
// the terminal's scan head. A run or test hands it the code it "reads" with present(code).
package com.dorsaza.upos.sdk.scanner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.sdk.system.BaseSystemManager;

import java.nio.charset.StandardCharsets;

/**
 * Drives the scan head: initScanner with the options bundle, startScan waits for a code (or the
 * timeout) and reports it once on the main thread, stopScan ends the wait. The device's input is
 * {@link #present(String)}: the code in front of the head when a scan runs, or the next one to
 * arrive.
 */
public class ScannerManager {
    /** Result codes given to OnScanListener. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_TIMEOUT = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ScannerManager scanning;
    private static String pending;

    private Bundle options;
    private OnScanListener listener;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(RESULT_TIMEOUT, null);
        }
    };

    public void initScanner(Bundle bundle) throws SdkException, CallServiceException {
        if (!BaseSystemManager.getInstance().isLoggedIn()) {
            throw new SdkException("device service not logged in");
        }
        options = bundle;
    }

    public void startScan(int timeoutMillis, OnScanListener l) throws SdkException, CallServiceException {
        if (options == null) {
            throw new SdkException("scanner not initialised");
        }
        String code;
        synchronized (ScannerManager.class) {
            listener = l;
            scanning = this;
            code = pending;
            pending = null;
        }
        if (code != null) {
            deliver(code);
        } else {
            MAIN.postDelayed(timeout, timeoutMillis);
        }
    }

    public void stopScan() throws SdkException, CallServiceException {
        synchronized (ScannerManager.class) {
            if (scanning == this) {
                scanning = null;
            }
            listener = null;
        }
        MAIN.removeCallbacks(timeout);
    }

    /** Puts a code in front of the scan head: the running scan reads it, or else the next one. */
    public static void present(String code) {
        ScannerManager s;
        synchronized (ScannerManager.class) {
            s = scanning;
            if (s == null) {
                pending = code;
                return;
            }
        }
        s.deliver(code);
    }

    private void deliver(final String code) {
        MAIN.removeCallbacks(timeout);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                finish(RESULT_OK, code.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private void finish(int result, byte[] data) {
        OnScanListener l;
        synchronized (ScannerManager.class) {
            l = listener;
            listener = null;
            if (scanning == this) {
                scanning = null;
            }
        }
        if (l != null) {
            l.onScanResult(result, data);
        }
    }
}
