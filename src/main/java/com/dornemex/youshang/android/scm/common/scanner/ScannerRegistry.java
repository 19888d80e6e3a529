/*
 * Static facade that registers or unregisters a scan listener with ExtendScanner, which holds just
 * one listener at a time.
 */
package com.dornemex.youshang.android.scm.common.scanner;

public class ScannerRegistry {

    public static void register(ExtendScanner.ScanListener listener) {
        ExtendScanner.setListener(listener);
    }

    public static void unregister(ExtendScanner.ScanListener listener) {
        ExtendScanner.removeListener(listener);
    }
}
