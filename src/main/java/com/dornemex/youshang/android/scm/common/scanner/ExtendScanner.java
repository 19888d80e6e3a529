/*
 * Relays barcode scanner broadcasts to one shared static listener. A trigger broadcast makes the
 * receiver send the start broadcast that lights the scan head, then hands the raw intent to the
 * listener. A value broadcast passes the scanned string from its extra to the listener.
 * setListener replaces whatever listener was held, while removeListener clears it only when handed
 * that same listener.
 */
package com.dornemex.youshang.android.scm.common.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornemex.sdk.common.log.Logger;

public final class ExtendScanner extends BroadcastReceiver {

    static String scannerAction = "com.hampoo.barcodescanner";
    static String scannerStartAction = "com.hampoo.barcodescanner_start";
    static String barcodeValueAction = "action.barcode.reader.value";

    /**
     * Static, so every receiver instance reports to the same single listener; registering another
     * one replaces it.
     */
    private static ScanListener listener;

    /**
     * Both callbacks have empty bodies, so a subclass overrides only the one it needs.
     */
    public static class ScanListener {
        public void onScanValue(String scannerValue) {}
        public void onScanIntent(Intent data) {}
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.e("action", action);

        if (action.equals(scannerAction)) {
            Logger.e("action", "点亮扫描头");
            //触发机身侧面扫描头
            context.sendBroadcast(new Intent(scannerStartAction));

            if (listener != null) {
                listener.onScanIntent(intent);
            }
        } else if (action.equals(barcodeValueAction)) {
            //读取扫描结果
            Logger.e("action", "读取数据" + intent.getStringExtra("borcode_value"));
            if (listener != null) {
                listener.onScanValue(intent.getStringExtra("borcode_value"));
            }
        }
    }

    public static void setListener(ScanListener listener) {
        ExtendScanner.listener = listener;
    }

    public static void removeListener(ScanListener listener) {
        if (ExtendScanner.listener == null || listener == null) return;

        // Locks on the currently registered listener object and repeats the null checks inside the
        // lock.
        synchronized (ExtendScanner.listener) {
            if (ExtendScanner.listener == null || listener == null) return;

            // Only an equal listener clears the slot. A screen removing an old listener after a
            // newer one was set therefore leaves the newer one in place.
            if (ExtendScanner.listener.equals(listener)) {
                ExtendScanner.listener = null;
            }
        }
    }
}
